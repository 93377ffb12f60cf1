/*
 * Gson model that holds the canReply flag together with a member count, a name and a topicID, each
 * read from the key of the same name.
 */
package pdb.app.repo.board

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class CanReplyPostData(
    @SerializedName("canReply")
    val canReply: Boolean,
    @SerializedName("members")
    val members: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("topicID")
    val topicID: String
)
