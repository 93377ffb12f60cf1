package unnamed

/** A voice message the user recorded: the file it is in and how long it lasts. */
data class AudioItem(
    val path: String,
    val durationMs: Long = 0L,
)
