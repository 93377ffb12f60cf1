/*
 * Holds a reply being edited: its comment, position and a state defaulting to NONE, plus a token
 * defaulting to the creation time in milliseconds. Equality and hash cover all four fields, so two
 * states built from the same comment and position in different milliseconds are not equal.
 */
package unnamed

class EditReplyState(
    val comment: Comment,
    val position: Int,
    val state: LoadState = LoadState.NONE,
    val token: Long = System.currentTimeMillis()
) : ReplyStateBase() {
    fun getOriginalComment(): Comment {
        return comment
    }

    val positionIndex: Int
        get() = position

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EditReplyState) return false

        if (comment != other.comment) return false
        if (position != other.position) return false
        if (state != other.state) return false
        if (token != other.token) return false

        return true
    }

    override fun hashCode(): Int {
        var result = comment.hashCode()
        result = 31 * result + position.hashCode()
        result = 31 * result + state.hashCode()
        result = 31 * result + token.hashCode()
        return result
    }

    override fun toString(): String {
        return "EditReplyState(comment=$comment, position=$position, state=$state, token=$token)"
    }
}
