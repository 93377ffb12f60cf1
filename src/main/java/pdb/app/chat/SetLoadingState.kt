package pdb.app.chat

import unnamed.LoadState2
import unnamed.MessageListState

/**
 * Reducer that changes only loadState to LOADING and keeps every other field.
 */
object SetLoadingState: (MessageListState) -> MessageListState {
    override fun invoke(emitUpdate: MessageListState): MessageListState {
        return emitUpdate.copy(loadState = LoadState2.LOADING)
    }
}
