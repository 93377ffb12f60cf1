/*
 * Groups rule entries under a title, with isGlobalRules marking whether the group is global.
 */
package pdb.app.repo.board

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Rule(
    @SerializedName("rules")
    val rules: List<RuleInfo>,
    @SerializedName("title")
    val title: String,
    @SerializedName("isGlobalRules")
    val isGlobalRules: Boolean
)
