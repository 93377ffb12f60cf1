/*
 * Reducer that drops the incoming list state and starts a new one with only the group info marked
 * as loading.
 */
package pdb.app.chat

import unnamed.LoadState
import unnamed.MessageListState

object InitLoadingState : (MessageListState) -> MessageListState {
    override fun invoke(state: MessageListState): MessageListState {
        return MessageListState(
            groupInfoLoadState = LoadState.LOADING
        )
    }
}
