/*
 * Pairs one rule with its list of Case objects, both read by Gson.
 */
package pdb.app.repo.report

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RuleInfoData(
    @SerializedName("cases")
    val cases: List<Case>,
    @SerializedName("rule")
    val rule: Rule
)
