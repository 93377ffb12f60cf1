/*
 * One page of replies: a cursor for fetching the next page, this page's results, and the overall
 * total.
 */
package pdb.app.repo.analysis

import androidx.annotation.Keep

import pdb.app.network.bean.Cursor

import com.google.gson.annotations.SerializedName

@Keep
data class AnalysisMainReplyData(
    @SerializedName("cursor") val cursor: Cursor,
    @SerializedName("results") val results: List<ReplyResult>,
    @SerializedName("total") val total: Int,
)
