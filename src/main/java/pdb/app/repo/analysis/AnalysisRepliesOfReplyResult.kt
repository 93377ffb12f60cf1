/*
 * A response envelope for the replies nested under a reply, paired with the server's error object.
 */
package pdb.app.repo.analysis

import androidx.annotation.Keep

import pdb.app.network.bean.Error

import com.google.gson.annotations.SerializedName

@Keep
data class AnalysisRepliesOfReplyResult(
    @SerializedName("data") val data: RepliesOfReplyData,
    @SerializedName("error") val error: Error,
)
