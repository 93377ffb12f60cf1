package pdb.app.repo.analysis

import androidx.annotation.Keep
import pdb.app.network.bean.Cursor
import unnamed.JsonName
import unnamed.PagedResult

@Keep
data class UserAnalysisData(
    @field:JsonName("results") val analyses: List<AnalysisDetailData>?,
    @field:JsonName("total") val total: Int?,
    @field:JsonName("cursor") val cursor: Cursor,
) : PagedResult {
    /**
     * Paging stops by the cursor alone, not by comparing count with total.
     */
    override val isNoMore: Boolean
        get() = cursor.isNoMore

    fun count(): Int = analyses?.size ?: 0
}
