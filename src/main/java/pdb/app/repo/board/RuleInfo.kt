package pdb.app.repo.board

import androidx.annotation.Keep
import unnamed.JsonName

/**
 * createDate is a numeric Long value, not formatted date text.
 */
@Keep
data class RuleInfo(
    @JsonName("cases")
    val cases: List<String>,
    @JsonName("createDate")
    val createDate: Long,
    @JsonName("description")
    val description: String,
    @JsonName("id")
    val id: String,
    @JsonName("ruleName")
    val ruleName: String,
    @JsonName("ruleType")
    val ruleType: String
)
