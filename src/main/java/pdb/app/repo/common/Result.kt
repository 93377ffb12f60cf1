package pdb.app.repo.common

import androidx.annotation.Keep

import pdb.app.repo.board.Board
import pdb.app.repo.profile.Profile

import unnamed.JsonKey

/**
 * profile and board are nullable; id and type are required strings.
 */
@Keep
data class Result(
    @JsonKey("id")
    val id: String,
    @JsonKey("profile")
    val profile: Profile?,
    @JsonKey("board")
    val board: Board?,
    @JsonKey("type")
    val type: String
)
