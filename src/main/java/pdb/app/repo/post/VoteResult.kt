package pdb.app.repo.post

import androidx.annotation.Keep

import unnamed.JsonKey

/**
 * Vote counts and the current vote returned after voting.
 */
@Keep
data class VoteResult(
    @JsonKey("currentVote") val currentVote: Int,
    @JsonKey("dislikeCount") val dislikeCount: Int,
    @JsonKey("likeCount") val likeCount: Int
)
