/*
 * Gson model holding a possibly null title and a list of LearningResult groups.
 */
package pdb.app.repo.typology

import androidx.annotation.Keep

@Keep
data class LearningData(
    val results: List<LearningResult>, val title: String?
)
