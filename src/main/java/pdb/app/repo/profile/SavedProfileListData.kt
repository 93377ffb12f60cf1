package pdb.app.repo.profile

import androidx.annotation.Keep

import pdb.app.network.bean.Cursor

import unnamed.JsonField
import unnamed.PagedResult

@Keep
data class SavedProfileListData(
    @JsonField("results")
    val stories: List<ActivitySubcategory>?,
    @JsonField("total")
    val total: Int,
    @JsonField("cursor")
    val cursor: Cursor,
) : PagedResult {
    /**
     * A null results list counts as zero items.
     */
    fun count() = stories?.size ?: 0

    override val isNoMore get() = cursor.isNoMore
}
