package pdb.app.repo.post

import androidx.annotation.Keep
import unnamed.JsonName

/**
 * Keep preserves these fields for the JsonName key mapping.
 */
@Keep
data class CanReplyPostData(
    @JsonName("canReply") val canReply: Boolean,
    @JsonName("members") val members: Int,
    @JsonName("name") val name: String,
    @JsonName("topicID") val topicID: String
)
