/*
 * Maps a vote response: the current vote value plus like and dislike counts, each bound to its
 * JSON key.
 */
package pdb.app.repo.community

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class LikeData(
    @SerializedName("currentVote") val currentVote: Int,
    @SerializedName("dislikeCount") val dislikeCount: Int,
    @SerializedName("likeCount") val likeCount: Int,
)
