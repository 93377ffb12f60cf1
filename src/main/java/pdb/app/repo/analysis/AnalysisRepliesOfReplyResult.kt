package pdb.app.repo.analysis

import androidx.annotation.Keep

import pdb.app.network.bean.Error

import unnamed.JsonName

/**
 * Response envelope pairing replies-of-reply data with an error object.
 */
@Keep
data class AnalysisRepliesOfReplyResult(
    @JsonName("data") val data: RepliesOfReplyData,
    @JsonName("error") val error: Error,
)
