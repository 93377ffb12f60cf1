/*
 * Builds ChatsUiState from a load state, passed through unchanged, and a result whose null list
 * becomes empty.
 */
package pdb.app.inbox.chats

import unnamed.ChatsUiState
import unnamed.LoadState
import unnamed.ResultState

internal class ListStateCombiner2 : suspend (LoadState, ResultState<*>) -> ChatsUiState {

    override suspend operator fun invoke(loadState: LoadState, state: ResultState<*>) = ChatsUiState(
        state.result as List<BaseChannelContainer>? ?: emptyList(),
        loadState
    )
}
