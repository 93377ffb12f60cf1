/*
 * Titled, described Profile results with optional filters and chemistry.
 */
package pdb.app.repo.typology

import androidx.annotation.Keep
import pdb.app.repo.profile.Profile

@Keep
data class TodayPersonalityData(
        val chemistry: Chemistry?,
        val description: String,
        val filters: List<Filter>?,
        val results: List<Profile>,
        val selectedFilterID: String,
        val title: String
)
