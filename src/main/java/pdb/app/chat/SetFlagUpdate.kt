/*
 * Ignores the input and returns a new state with isFlagged true.
 */
package pdb.app.chat

import unnamed.ChatUiState

private object SetFlagUpdate : (ChatUiState) -> ChatUiState {

    override fun invoke(state: ChatUiState): ChatUiState {
        return ChatUiState(isFlagged = true)
    }
}
