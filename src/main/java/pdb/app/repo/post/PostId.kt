/*
 * Holds one id, read from either the commentId or postID JSON key.
 */
package pdb.app.repo.post

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PostId(
    @SerializedName("commentId", alternate = ["postID"]) val commentId: String
)
