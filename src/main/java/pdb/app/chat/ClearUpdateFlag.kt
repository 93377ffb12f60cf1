/*
 * Ignores the input and returns a fresh chat UI state from constructor defaults, with updateFlag
 * set to false.
 */
package pdb.app.chat

import unnamed.ChatUiState

object ClearUpdateFlag : (ChatUiState) -> ChatUiState {
    override operator fun invoke(state: ChatUiState): ChatUiState {
        return ChatUiState(
            updateFlag = false
        )
    }
}
