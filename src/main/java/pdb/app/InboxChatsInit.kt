/*
 * Suspend callback that gets the InboxChatsViewModel for the home activity and starts its chat
 * search for that activity.
 */
package pdb.app

import androidx.lifecycle.ViewModelProvider
import io.getstream.chat.android.client.ChatClient
import pdb.app.inbox.InboxChatsViewModel

class InboxChatsInit(private val activity: HomeActivity) : suspend (ChatClient) -> Unit {

    override suspend fun invoke(client: ChatClient) {
        // ViewModelProvider scoped to the activity returns the same instance on repeated calls
        // while that activity lives.
        val viewModel = ViewModelProvider(activity).get(InboxChatsViewModel::class.java)
        viewModel.searchChats(activity)
    }
}
