/*
 * Ignores the input and returns a fresh chat UI state from constructor defaults, with renderState
 * set to RESET.
 */
package pdb.app.chat

import unnamed.ChatUiState
import unnamed.LoadState

object ResetReadState : (ChatUiState) -> ChatUiState {
    override operator fun invoke(state: ChatUiState): ChatUiState {
        return ChatUiState(
            renderState = LoadState.RESET,
        )
    }
}
