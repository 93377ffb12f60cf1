/*
 * Builds a flow from ImManager.clientFlow through chunkedFlow with 1, then passes it to
 * firstWithFlow together with an InboxChatsInit for the home activity.
 */
package pdb.app

import kotlinx.coroutines.CoroutineScope
import unnamed.ImManager
import unnamed.chunkedFlow
import unnamed.firstWithFlow

class InboxChatsLoader(private val activity: HomeActivity) {

    suspend operator fun invoke(scope: CoroutineScope) {
        val clientFlow = chunkedFlow(ImManager.clientFlow, 1)
        val init = InboxChatsInit(activity)
        firstWithFlow(clientFlow, init)
    }
}
