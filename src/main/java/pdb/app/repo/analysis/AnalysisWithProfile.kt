/*
 * Gson model of an analysis with its author and profile; AnalysisReplyDetailData reads its
 * profile, source id and original-poster details from here.
 */
package pdb.app.repo.analysis

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AnalysisWithProfile(
    @SerializedName("author") val author: Author,
    @SerializedName("content") val content: String,
    @SerializedName("id") val id: String,
    @SerializedName("isHidden") val isHidden: Boolean,
    @SerializedName("isPinned") val isPinned: Boolean,
    @SerializedName("profile") val profile: Profile,
    @SerializedName("type") val type: String,
)
