package pdb.app.repo.analysis

import androidx.annotation.Keep
import pdb.app.network.bean.Cursor
import com.google.gson.annotations.SerializedName as uj5

/**
 * results is this page only; total is a separate field, not results.size.
 */
@Keep
data class ProfileAnalysisListData(
    @uj5("cursor")
    val cursor: Cursor,
    @uj5("results")
    val results: List<ProfileAnalysis>,
    @uj5("total")
    val total: Int
)
