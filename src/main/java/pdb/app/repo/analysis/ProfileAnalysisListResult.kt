/*
 * Wraps a list response, holding the page in data and the error object, both declared non-null.
 */
package pdb.app.repo.analysis

import androidx.annotation.Keep
import pdb.app.network.bean.Error
import com.google.gson.annotations.SerializedName

@Keep
data class ProfileAnalysisListResult(
    @SerializedName("data")
    val `data`: ProfileAnalysisListData,
    @SerializedName("error")
    val error: Error
)
