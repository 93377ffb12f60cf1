package pdb.app.repo.community

import androidx.annotation.Keep
import unnamed.Json

@Keep
data class LikeData(
    @Json("currentVote") val currentVote: Int,
    @Json("dislikeCount") val dislikeCount: Int,
    @Json("likeCount") val likeCount: Int,
)
