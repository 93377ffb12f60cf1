package unnamed

/** Dialogs of a group chat screen. */
data class ChannelUiState(val showTransferGroupChatDialog: Boolean = false)
