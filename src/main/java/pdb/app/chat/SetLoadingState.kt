/*
 * Marks an existing list state as LOADING by copy, or builds a chat UI reducer from intent data.
 */
package pdb.app.chat

import pdb.app.im.api.ChatIntentData
import unnamed.ChatUiState
import unnamed.LoadState
import unnamed.MessageListState

object SetLoadingState: (MessageListState) -> MessageListState {
    override fun invoke(state: MessageListState): MessageListState {
        return state.copy(loadState = LoadState.LOADING)
    }

    /**
     * The returned reducer ignores its input state and builds a fresh one from the intent's title
     * and subtitle.
     */
    operator fun invoke(chatIntentData: ChatIntentData): (ChatUiState) -> ChatUiState = {
        ChatUiState(
            loadState = LoadState.LOADING,
            title = chatIntentData.title,
            subtitle = chatIntentData.subtitle
        )
    }
}
