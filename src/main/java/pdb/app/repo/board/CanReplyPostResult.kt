/*
 * Gson response that pairs a CanReplyPostData payload under "data" with an Error under "error".
 */
package pdb.app.repo.board

import androidx.annotation.Keep

import pdb.app.network.bean.Error

import com.google.gson.annotations.SerializedName

@Keep
data class CanReplyPostResult(
    @SerializedName("data")
    val data: CanReplyPostData,
    @SerializedName("error")
    val error: Error
)
