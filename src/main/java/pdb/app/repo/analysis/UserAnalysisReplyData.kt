/*
 * Holds one page of analysis replies parsed by Gson, and takes the end of paging from the cursor.
 */
package pdb.app.repo.analysis

import androidx.annotation.Keep
import pdb.app.network.bean.Cursor
import com.google.gson.annotations.SerializedName
import unnamed.PagedResult

@Keep
data class UserAnalysisReplyData(
    @field:SerializedName("results") val analysisReplies: List<ReplyResult>?,
    @field:SerializedName("cursor") val cursor: Cursor,
    @field:SerializedName("total") val total: Int?,
) : PagedResult {
    override val isNoMore: Boolean
        get() = cursor.isNoMore

    /**
     * A null results list counts as zero, so a missing list reads the same as an empty page.
     */
    fun count(): Int = analysisReplies?.size ?: 0
}
