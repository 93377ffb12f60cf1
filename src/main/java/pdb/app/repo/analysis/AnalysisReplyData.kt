package pdb.app.repo.analysis

import androidx.annotation.Keep

import unnamed.JsonName

/**
 * Wraps the single reply found under the "analysisReply" key.
 */
@Keep
data class AnalysisReplyData(
    @JsonName("analysisReply") val analysisReply: AnalysisReplyDetailData,
)
