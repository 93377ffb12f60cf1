package pdb.app.repo.report

import androidx.annotation.Keep
import unnamed.Json

/**
 * One titled group of rules, listed in received order.
 */
@Keep
data class Item(
    @Json("rules")
    val rules: List<Rule>,
    @Json("title")
    val title: String
)
