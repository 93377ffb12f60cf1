package pdb.app.repo.board

import androidx.annotation.Keep

import unnamed.JsonKey

/**
 * Returns the canReply flag with topic details in a single response.
 */
@Keep
data class CanReplyPostData(
    @JsonKey("canReply")
    val canReply: Boolean,
    @JsonKey("members")
    val members: Int,
    @JsonKey("name")
    val name: String,
    @JsonKey("topicID")
    val topicID: String
)
