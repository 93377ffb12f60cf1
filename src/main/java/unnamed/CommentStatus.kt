package unnamed

import pdb.app.profilebase.comment.SendInfo

/**
 * The outcome of sending a comment: what was sent ([info]), the row it answered ([position], -1
 * for a top-level comment), and the created comment, or null when the send failed.
 */
data class CommentStatus(
    val info: SendInfo?,
    val position: Int,
    val result: Comment?,
)
