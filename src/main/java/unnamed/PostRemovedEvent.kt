package unnamed

/**
 * A post (or, with [commentId], one of its comments) was deleted. [position] is the row the
 * sender showed it at, or -1; [entry] names the kind of content when the sender is not a feed.
 */
data class PostRemovedEvent(
    val postId: String,
    val position: Int = -1,
    val boardId: String? = null,
    val commentId: String? = null,
    val entry: String? = null,
) : BusEvent {
    fun boardId(): String? = boardId

    fun entry(): String? = entry

    /** The kind of content removed; same as [entry]. */
    fun type(): String? = entry
}
