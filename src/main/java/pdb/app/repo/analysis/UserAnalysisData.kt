/*
 * Holds one page of analyses parsed by Gson, and takes the end of paging from the cursor.
 */
package pdb.app.repo.analysis

import androidx.annotation.Keep
import pdb.app.network.bean.Cursor
import com.google.gson.annotations.SerializedName
import unnamed.PagedResult

@Keep
data class UserAnalysisData(
    @field:SerializedName("results") val analyses: List<AnalysisDetailData>?,
    @field:SerializedName("total") val total: Int?,
    @field:SerializedName("cursor") val cursor: Cursor,
) : PagedResult {
    override val isNoMore: Boolean
        get() = cursor.isNoMore

    /**
     * A null results list counts as zero, so a missing list reads the same as an empty page.
     */
    fun count(): Int = analyses?.size ?: 0
}
