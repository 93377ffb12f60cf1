package pdb.app.repo.post

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Keep preserves these fields for the SerializedName key mapping.
 */
@Keep
data class CanReplyPostData(
    @SerializedName("canReply") val canReply: Boolean,
    @SerializedName("members") val members: Int,
    @SerializedName("name") val name: String,
    @SerializedName("topicID") val topicID: String
)
