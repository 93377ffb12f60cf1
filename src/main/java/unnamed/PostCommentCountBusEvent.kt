/*
 * Carries a board id, a post id, a count change and a position as a bus event payload. Its
 * equality is based on these values, so two events with the same four fields compare equal and
 * hash alike.
 */
package unnamed

class PostCommentCountBusEvent(
    val boardId: String,
    val postId: String,
    val increase: Int = 1,
    val position: Int = -1
) : ReplyStateBase() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PostCommentCountBusEvent) return false

        if (boardId != other.boardId) return false
        if (postId != other.postId) return false
        if (increase != other.increase) return false
        if (position != other.position) return false

        return true
    }

    /**
     * Combines the four fields with the usual multiply-by-31 scheme over the same fields that
     * equals checks, so equal events always get equal hashes.
     */
    override fun hashCode(): Int {
        var result = boardId.hashCode()
        result = 31 * result + postId.hashCode()
        result = 31 * result + increase.hashCode()
        result = 31 * result + position.hashCode()
        return result
    }

    override fun toString(): String {
        return "PostCommentCountBusEvent(boardId=$boardId, postId=$postId, increase=$increase, position=$position)"
    }
}
