package pdb.app.repo.analysis

import androidx.annotation.Keep
import pdb.app.network.bean.Error
import com.google.gson.annotations.SerializedName as uj5

/**
 * Both data and error are declared non-null.
 */
@Keep
data class ProfileAnalysisListResult(
    @uj5("data")
    val `data`: ProfileAnalysisListData,
    @uj5("error")
    val error: Error
)
