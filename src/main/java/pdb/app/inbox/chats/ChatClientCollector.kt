/*
 * Combines the lifecycle-bound paged chat list with the view model's iState into a ChatsState and
 * writes each one to the tab's blur state.
 */
package pdb.app.inbox.chats

import androidx.lifecycle.asFlow
import io.getstream.chat.android.client.ChatClient
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import unnamed.ChatsState

suspend fun HomeChatsV2Tab.collectChatClient(client: ChatClient) {
  // collectLatest cancels an unfinished write when a newer combined value arrives.
  combine(
    inboxViewModel.pagedQueryFor(viewLifecycleOwner).chats().asFlow(),
    inboxViewModel.iState,
    ::ChatsState
  ).collectLatest { cState -> blurStateDataOf(this).value = cState }
}
