/*
 * A response envelope holding one page of top-level analysis replies and the server's error
 * object, read from the data and error keys.
 */
package pdb.app.repo.analysis

import androidx.annotation.Keep

import pdb.app.network.bean.Error

import com.google.gson.annotations.SerializedName

@Keep
data class AnalysisMainRepliesResult(
    @SerializedName("data") val data: AnalysisMainReplyData,
    @SerializedName("error") val error: Error,
)
