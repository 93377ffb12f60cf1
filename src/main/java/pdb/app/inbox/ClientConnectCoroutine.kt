/*
 * Refreshes the view model's unread watcher for the given lifecycle owner whenever it is invoked
 * with a chat client.
 */
package pdb.app.inbox

import androidx.lifecycle.LifecycleOwner
import io.getstream.chat.android.client.ChatClient

class ClientConnectCoroutine(
    private val model: InboxViewModel,
    private val lifecycleOwner: LifecycleOwner
) {
    suspend fun invoke(client: ChatClient) {
        model.ensureUnreadWatcherFor(lifecycleOwner).refresh()
    }
}
