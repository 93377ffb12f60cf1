/*
 * Wraps a single analysis reply that the response places under the analysisReply key.
 */
package pdb.app.repo.analysis

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class AnalysisReplyData(
    @SerializedName("analysisReply") val analysisReply: AnalysisReplyDetailData,
)
