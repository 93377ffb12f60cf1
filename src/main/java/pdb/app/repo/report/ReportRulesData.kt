/*
 * Top-level wrapper whose rules key holds the titled Rules tree of items.
 */
package pdb.app.repo.report

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ReportRulesData(
    @SerializedName("rules")
    val rules: Rules
)
