/*
 * Holds one page of saved profiles. Whether more pages exist comes from the cursor, and count()
 * returns zero when results is missing.
 */
package pdb.app.repo.profile

import androidx.annotation.Keep
import pdb.app.network.bean.Cursor
import com.google.gson.annotations.SerializedName
import unnamed.PagedData

@Keep
data class UserSavedProfileData(
    @SerializedName("results")
    val profiles: List<Profile>?,
    @SerializedName("total")
    val total: Int,
    @SerializedName("cursor")
    val cursor: Cursor,
) : PagedData {
    override fun isNoMore() = cursor.isNoMore
    override fun count() = profiles?.size ?: 0
}
