/*
 * Shortcuts that pass a ChatUiState to ClearUpdateFlag or ResetReadState.
 */
package pdb.app.chat

import unnamed.ChatUiState

internal fun ChatUiState.clearUpdateFlag(): ChatUiState = ClearUpdateFlag(this)

internal fun ChatUiState.resetReadState(): ChatUiState = ResetReadState(this)
