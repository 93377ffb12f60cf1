/*
 * Passes each emitted sticker model list to the downstream collector as a new list, so the
 * downstream never holds the source's list object.
 */
package pdb.app.chat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

class LargeListCollector(
    private val downstream: FlowCollector<List<pdb.app.chat.sticker.ModelItem>>) : FlowCollector<List<pdb.app.chat.sticker.ModelItem>> {
    override suspend fun emit(value: List<pdb.app.chat.sticker.ModelItem>) {
        // Above 1000 items, for example 1500, the copy is made on Dispatchers.Default.
        if (value.size > 1000) {
            // large lists are copied off the main thread
            downstream.emit(withContext(Dispatchers.Default) {
                value.toList()
            })
        } else {
            downstream.emit(value.toList())
        }
    }

}
