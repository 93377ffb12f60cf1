/*
 * Gson wrapper that reads the "analysisReply" JSON object as a ProfileAnalysis.
 */
package pdb.app.repo.analysis

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AnalysisReplyWrapperData(
    @SerializedName("analysisReply") val analysisReply: ProfileAnalysis,
)
