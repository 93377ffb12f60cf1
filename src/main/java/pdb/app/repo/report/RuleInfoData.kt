package pdb.app.repo.report

import androidx.annotation.Keep
import unnamed.Json

/**
 * Pairs a rule with full Case objects, whereas Rule.cases holds plain strings.
 */
@Keep
data class RuleInfoData(
    @Json("cases")
    val cases: List<Case>,
    @Json("rule")
    val rule: Rule
)
