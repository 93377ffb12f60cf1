/*
 * Pairs a title with a planet list that may be absent.
 */
package pdb.app.personality.api

import androidx.annotation.Keep

@Keep
data class PlanetsData(
    val title: String,
    val results: List<Planet>?,
)
