/*
 * Wraps a non-null, possibly empty list of TodayPersonalityData entries.
 */
package pdb.app.repo.typology

import androidx.annotation.Keep

@Keep
data class TodayPersonalityAreaData(
    val results: List<TodayPersonalityData>
)
