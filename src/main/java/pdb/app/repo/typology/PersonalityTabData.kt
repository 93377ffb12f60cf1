/*
 * Tab layout data with a header flag, the tabs, and two nullable search configurations.
 */
package pdb.app.repo.typology

import androidx.annotation.Keep

@Keep
data class PersonalityTabData(
    val headerShows: Boolean, val tabs: List<Tab>, val search: TypologyTabSearch? = null,
    val searchV2: TypologyTabSearch?
)
