/*
 * Returns a copy of the channel UI state with the transfer-group-chat dialog flag cleared.
 */
package pdb.app.chat

import unnamed.ChannelUiState

object HideTransferGroupChatDialog : Function1<ChannelUiState, ChannelUiState> {
    override fun invoke(state: ChannelUiState): ChannelUiState {
        return state.copy(showTransferGroupChatDialog = false)
    }
}
