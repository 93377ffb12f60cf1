/*
 * Writes each combined connection UI state into the view model's connection state flow.
 */
package pdb.app.chat

import unnamed.ChatConnectionUiState

suspend fun ChatStateUpdater(model: ChatViewModel, state: ChatConnectionUiState) {
    model.connectionStateFlow.value = state
}
