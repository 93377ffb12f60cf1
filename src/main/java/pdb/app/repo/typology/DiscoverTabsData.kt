/*
 * Wraps a list of SearchEntrance values in a single tabs field.
 */
package pdb.app.repo.typology

import androidx.annotation.Keep

@Keep
data class DiscoverTabsData(
    val tabs: List<SearchEntrance>
)
