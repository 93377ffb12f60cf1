package pdb.app.repo.report

import androidx.annotation.Keep
import unnamed.Json

/**
 * Wraps the rules object under its "rules" key.
 */
@Keep
data class ReportRulesData(
    @Json("rules")
    val rules: Rules
)
