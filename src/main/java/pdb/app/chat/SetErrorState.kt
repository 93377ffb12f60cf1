/*
 * Reducer that keeps the list state and only switches its load state to ERROR.
 */
package pdb.app.chat

import unnamed.LoadState
import unnamed.MessageListState

object SetErrorState: (MessageListState) -> MessageListState {
    override fun invoke(state: MessageListState): MessageListState {
        return state.copy(loadState = LoadState.ERROR)
    }
}
