package unnamed

/**
 * Comment [commentId] of post [postId] on board [boardId] was deleted. [position] is its row in
 * the sender's list; a negative position means the post (or thread) itself.
 */
data class DeleteCommentBusEvent(
    val boardId: String?,
    val postId: String?,
    val commentId: String?,
    val position: Int = -1,
) : BusEvent
