package pdb.app.repo.analysis

import androidx.annotation.Keep
import pdb.app.network.bean.Error
import com.google.gson.annotations.SerializedName as uj5

/**
 * Declares both data and error non-null, unlike the nullable op elsewhere.
 */
@Keep
data class ReplyAnalysisResult(
    @field:uj5("data")
    val data: AnalysisReplyWrapperData,
    @field:uj5("error")
    val error: Error
)
