/*
 * Builds a fresh UI state whose isProUser is read from the view model's isPro at invocation time,
 * ignoring the input.
 */
package pdb.app.chat

import unnamed.ChatUiState

class UpdateProUser(
    private val model: ChatViewModel
) : (ChatUiState) -> ChatUiState {
    override fun invoke(state: ChatUiState): ChatUiState {
        return ChatUiState(
            isProUser = model.isPro
        )
    }
}
