/*
 * Starts the inbox view model's queries for the tab's view lifecycle and writes each emitted value
 * into the tab's chats state LiveData.
 */
package pdb.app.inbox.chats

import io.getstream.chat.android.client.ChatClient
import kotlinx.coroutines.flow.collectLatest

internal class ChatClientObserver(
    private val tab: HomeChatsV2Tab,
) : suspend (ChatClient) -> Unit {

    override suspend operator fun invoke(
        client: ChatClient,
    ) {
        // collectLatest suspends here until the flow completes or the coroutine is cancelled.
        HomeChatsV2Tab.inboxViewModelOf(tab).startQueries(tab.viewLifecycleOwner).collectLatest {
            HomeChatsV2Tab.chatsStateDataOf(tab).value = it
        }
    }

}
