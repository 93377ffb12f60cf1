/*
 * Response envelope; Gson fills data and error from the JSON keys with those names.
 */
package pdb.app.repo.analysis

import androidx.annotation.Keep
import pdb.app.network.bean.Error
import com.google.gson.annotations.SerializedName

@Keep
data class ReplyAnalysisResult(
    @field:SerializedName("data")
    val data: AnalysisReplyWrapperData,
    @field:SerializedName("error")
    val error: Error
)
