/*
 * Gson-mapped page of saved results; its cursor decides whether more pages remain.
 */
package pdb.app.repo.profile

import androidx.annotation.Keep

import pdb.app.network.bean.Cursor

import com.google.gson.annotations.SerializedName
import unnamed.PagedResult

@Keep
data class SavedProfileListData(
    @SerializedName("results")
    val stories: List<ActivitySubcategory>?,
    @SerializedName("total")
    val total: Int,
    @SerializedName("cursor")
    val cursor: Cursor,
) : PagedResult {
    /**
     * A null results list counts as zero items rather than failing.
     */
    fun count() = stories?.size ?: 0

    override val isNoMore get() = cursor.isNoMore
}
