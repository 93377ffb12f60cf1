package pdb.app.repo.paperplane

import androidx.annotation.Keep

import pdb.app.repo.post.PostImage
import pdb.app.repo.user.User

import unnamed.SerializedField

/**
 * Kept from shrinking; equality compares every property, including both lists element by element.
 */
@Keep
data class PaperPlane(
    @SerializedField("audios") val audios: List<Audio>,
    @SerializedField("content") val content: String,
    @SerializedField("id") val id: String,
    @SerializedField("images") val images: List<PostImage>,
    @SerializedField("recalled") val recalled: Boolean,
    @SerializedField("topic") val topic: Topic,
    @SerializedField("user") val user: User,
)
