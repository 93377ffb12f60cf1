package pdb.app.repo.analysis

import androidx.annotation.Keep
import pdb.app.network.bean.Cursor
import unnamed.JsonName
import unnamed.PagedResult

@Keep
data class UserAnalysisReplyData(
    @field:JsonName("results") val analysisReplies: List<ReplyResult>?,
    @field:JsonName("cursor") val cursor: Cursor,
    @field:JsonName("total") val total: Int?,
) : PagedResult {
    /**
     * The end of paging comes only from the cursor; total is never consulted.
     */
    override val isNoMore: Boolean
        get() = cursor.isNoMore

    fun count(): Int = analysisReplies?.size ?: 0
}
