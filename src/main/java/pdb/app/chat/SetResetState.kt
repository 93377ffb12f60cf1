/*
 * Reducer that keeps the list state and only switches its load state to RESET.
 */
package pdb.app.chat

import unnamed.LoadState
import unnamed.MessageListState

object SetResetState: (MessageListState) -> MessageListState {
    override fun invoke(state: MessageListState): MessageListState {
        return state.copy(loadState = LoadState.RESET)
    }
}
