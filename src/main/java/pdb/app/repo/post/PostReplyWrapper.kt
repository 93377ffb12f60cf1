package pdb.app.repo.post

import androidx.annotation.Keep
import unnamed.JsonName

/**
 * Holds the single postReply object from the response body.
 */
@Keep
data class PostReplyWrapper(
    @JsonName("postReply")
    val postReply: PostReply,
)
