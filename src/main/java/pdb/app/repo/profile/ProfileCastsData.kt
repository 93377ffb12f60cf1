package pdb.app.repo.profile

import androidx.annotation.Keep
import pdb.app.network.bean.Cursor
import pdb.app.repo.board.Board
import unnamed.JsonKey

/**
 * One page of cast results, with the cursor for the next page; board and subcategory may be
 * absent.
 */
@Keep
data class ProfileCastsData constructor(
    @field:JsonKey("board")
    val board: Board?,
    @field:JsonKey("casts")
    val casts: List<Cast>,
    @field:JsonKey("cursor")
    val cursor: Cursor,
    @field:JsonKey("results")
    val results: List<ProfileCast>,
    @field:JsonKey("subcategory")
    val subcategory: Subcategory?,
)
