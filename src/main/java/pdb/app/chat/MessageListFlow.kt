/*
 * Wraps a sticker model list flow so each collector receives its lists through LargeListCollector,
 * as new lists.
 */
package pdb.app.chat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MessageListFlow(private val source: Flow<List<pdb.app.chat.sticker.ModelItem>>) : Flow<List<pdb.app.chat.sticker.ModelItem>> {
    override suspend fun collect(collector: FlowCollector<List<pdb.app.chat.sticker.ModelItem>>) {
        source.collect(LargeListCollector(collector))
    }
}
