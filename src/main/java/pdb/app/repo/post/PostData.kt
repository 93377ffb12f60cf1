/*
 * Bundles a nullable post with a prompt and a user moment, both of which default to null.
 */
package pdb.app.repo.post

import androidx.annotation.Keep
import pdb.app.repo.user.Moment
import com.google.gson.annotations.SerializedName

@Keep
data class PostData(
    @SerializedName("post") val post: Post?,
    @SerializedName("prompt") val prompt: String? = null,
    @SerializedName("userMoment") val moment: Moment? = null
)
