package pdb.app.repo.profile

import androidx.annotation.Keep
import pdb.app.network.bean.Cursor
import unnamed.JsonKey

/**
 * Results may be null; total is read separately from the list.
 */
@Keep
data class ProfileListData constructor(
    @field:JsonKey("cursor")
    val cursor: Cursor,
    @field:JsonKey("results")
    val results: List<Profile>?,
    @field:JsonKey("total")
    val total: Int,
)
