/*
 * Copies the message list state, changing only its load state to ERROR.
 */
package pdb.app.chat

import unnamed.LoadState
import unnamed.MessageListState

object ListErrorUpdate : Function1<MessageListState, MessageListState> {
    override fun invoke(state: MessageListState): MessageListState {
        return state.copy(listLoadState = LoadState.ERROR)
    }
}
