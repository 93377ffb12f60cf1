package unnamed

/** Progress of one chat request: still loading, failed, or done. */
data class ChatFlags(
    val loading: Boolean,
    val error: Boolean,
    val done: Boolean,
)
