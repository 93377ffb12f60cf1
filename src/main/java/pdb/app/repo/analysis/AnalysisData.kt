package pdb.app.repo.analysis

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as uj5

/**
 * Kept from shrinking, so this single-field wrapper and its analysis member stay.
 */
@Keep
data class AnalysisData(
        @field:uj5("analysis")
        val analysis:AnalysisDetailData,
)
