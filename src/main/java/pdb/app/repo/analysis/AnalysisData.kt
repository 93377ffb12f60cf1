/*
 * Wrapper mapping the JSON "analysis" key to an AnalysisDetailData object.
 */
package pdb.app.repo.analysis

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AnalysisData(
        @field:SerializedName("analysis")
        val analysis:AnalysisDetailData,
)
