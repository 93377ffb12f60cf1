package pdb.app.repo.profile

import androidx.annotation.Keep
import pdb.app.network.bean.Cursor
import unnamed.JsonField
import unnamed.PagedData

@Keep
data class UserSavedProfileData(
    @JsonField("results")
    val profiles: List<Profile>?,
    @JsonField("total")
    val total: Int,
    @JsonField("cursor")
    val cursor: Cursor,
) : PagedData {
    /**
     * The end of paging comes from the cursor, not from total.
     */
    override fun isNoMore() = cursor.isNoMore
    /**
     * Null results count as zero.
     */
    override fun count() = profiles?.size ?: 0
}
