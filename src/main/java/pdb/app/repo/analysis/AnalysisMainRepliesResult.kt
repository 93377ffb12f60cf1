package pdb.app.repo.analysis

import androidx.annotation.Keep

import pdb.app.network.bean.Error

import unnamed.JsonName

/**
 * Response envelope pairing the payload with an error object.
 */
@Keep
data class AnalysisMainRepliesResult(
    @JsonName("data") val data: AnalysisMainReplyData,
    @JsonName("error") val error: Error,
)
