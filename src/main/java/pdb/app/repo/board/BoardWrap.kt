package pdb.app.repo.board

import androidx.annotation.Keep

import unnamed.JsonKey

/**
 * Wraps the board under the JSON key "board" rather than at top level.
 */
@Keep
data class BoardWrap(
    @JsonKey("board")
    val board: BasicBoardData
)
