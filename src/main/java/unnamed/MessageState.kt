package unnamed

/** How the message bubbles of a chat show: whether long texts are expanded and to how many lines. */
data class MessageState(
    val loadState: LoadState = LoadState.NONE,
    val isExpanded: Boolean = false,
    val maxLines: Int = 5,
)
