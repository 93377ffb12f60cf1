/*
 * Gson-mapped response holding casts, per-entry ProfileCast results and a cursor, plus a board and
 * subcategory that stay null when absent from the JSON.
 */
package pdb.app.repo.profile

import androidx.annotation.Keep
import pdb.app.network.bean.Cursor
import pdb.app.repo.board.Board
import com.google.gson.annotations.SerializedName

@Keep
data class ProfileCastsData constructor(
    @field:SerializedName("board")
    val board: Board?,
    @field:SerializedName("casts")
    val casts: List<Cast>,
    @field:SerializedName("cursor")
    val cursor: Cursor,
    @field:SerializedName("results")
    val results: List<ProfileCast>,
    @field:SerializedName("subcategory")
    val subcategory: Subcategory?,
)
