package unnamed

/**
 * The saved state of a post (or of the content kind [type]) changed.
 */
data class SavedStateEvent(
    val postId: String,
    val saved: Boolean,
    val type: String,
) : BusEvent {
    fun entry(): String = type
}
