package pdb.app.repo.board

import androidx.annotation.Keep

import unnamed.JsonKey

/**
 * Holds only the canPost flag, nested under "data" in CanCreatePostOnBoardResult.
 */
@Keep
data class CanPostData(
    @JsonKey("canPost")
    val canPost: Boolean
)
