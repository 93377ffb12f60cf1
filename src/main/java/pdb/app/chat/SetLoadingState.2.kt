/*
 * Builds a fresh loading UI state that carries the title and subtitle from the chat intent data,
 * without copying anything from p1.
 */
package pdb.app.chat

import pdb.app.im.api.ChatIntentData

import unnamed.ChatUiState
import unnamed.LoadState

class SetLoadingState(
    private val chatIntentData: ChatIntentData,
) : (ChatUiState) -> ChatUiState {
    override fun invoke(p1: ChatUiState): ChatUiState {
        return ChatUiState(
            loadState = LoadState.LOADING,
            title = chatIntentData.title,
            subtitle = chatIntentData.subtitle
        )
    }
}
