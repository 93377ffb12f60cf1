/*
 * Gson-mapped page of profiles with a cursor and total; results may be null, so callers must
 * handle a missing list.
 */
package pdb.app.repo.profile

import androidx.annotation.Keep
import pdb.app.network.bean.Cursor
import com.google.gson.annotations.SerializedName

@Keep
data class ProfileListData constructor(
    @field:SerializedName("cursor")
    val cursor: Cursor,
    @field:SerializedName("results")
    val results: List<Profile>?,
    @field:SerializedName("total")
    val total: Int,
)
