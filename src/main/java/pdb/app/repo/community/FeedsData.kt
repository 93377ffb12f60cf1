/*
 * Holds one Gson-mapped page of feed items for PageData paging, which reads the page size from
 * results and the end-of-feed flag from the cursor.
 */
package pdb.app.repo.community

import androidx.annotation.Keep
import pdb.app.network.bean.Cursor
import com.google.gson.annotations.SerializedName
import unnamed.PageData

@Keep
data class FeedsData(
    @SerializedName("cursor") val cursor: Cursor,
    @SerializedName("results") val results: List<FeedData>,
    @SerializedName("total")
    val total: Int,
) : PageData {
    /**
     * Counts only this page's items, so it can be less than total.
     */
    override fun count(): Int = results.size
    override fun isNoMore(): Boolean {
        return this.cursor.isNoMore
    }
}
