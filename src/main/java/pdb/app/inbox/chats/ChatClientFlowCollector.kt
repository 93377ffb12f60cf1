/*
 * Merges the tab inbox view model's sent-query load state with its sent result state into one
 * ChatsUiState. Each combined value is written into the tab's social state LiveData, and
 * collectLatest drops unfinished work when a newer value arrives.
 */
package pdb.app.inbox.chats

import androidx.lifecycle.asFlow
import io.getstream.chat.android.client.ChatClient
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import unnamed.ChatsUiState
import unnamed.LoadState

internal class ChatClientFlowCollector(
    private val tab: HomeChatsV2Tab,
) : suspend (ChatClient) -> Unit {

    override suspend operator fun invoke(
        client: ChatClient,
    ) {
        // Loading and error states win; otherwise an empty result shows as EMPTY
        combine(
            HomeChatsV2Tab.inboxViewModelOf(tab).getSentQueryFor(tab.viewLifecycleOwner).loadStateData().asFlow(),
            HomeChatsV2Tab.inboxViewModelOf(tab).getSentState()
        ) { loadState, state ->
            ChatsUiState(
                state.result ?: emptyList(),
                when {
                    loadState == LoadState.LOADING -> LoadState.LOADING
                    loadState == LoadState.ERROR -> LoadState.ERROR
                    // A null result falls through to NONE, not EMPTY; only a non-null empty list
                    // counts as empty.
                    state.result?.isEmpty() == true -> LoadState.EMPTY
                    else -> LoadState.NONE
                }
            )
        }.collectLatest {
            HomeChatsV2Tab.socialStateDataOf(tab).value = it
        }
    }

}
