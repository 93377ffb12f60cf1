package pdb.app.repo.report

import androidx.annotation.Keep
import unnamed.Json

/**
 * Top-level titled collection of rule groups.
 */
@Keep
data class Rules(
    @Json("items")
    val items: List<Item>,
    @Json("title")
    val title: String
)
