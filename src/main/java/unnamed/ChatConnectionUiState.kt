package unnamed

/** Whether the chat client is connected, for the chat title. */
data class ChatConnectionUiState(
    val connected: Boolean = false,
    val connecting: Boolean = false,
)
