package pdb.app.repo.analysis

import androidx.annotation.Keep

import pdb.app.network.bean.Cursor

import unnamed.JsonName

/**
 * One page of replies. The cursor fetches the next page, and total is reported apart from the
 * results size.
 */
@Keep
data class AnalysisMainReplyData(
    @JsonName("cursor") val cursor: Cursor,
    @JsonName("results") val results: List<ReplyResult>,
    @JsonName("total") val total: Int,
)
