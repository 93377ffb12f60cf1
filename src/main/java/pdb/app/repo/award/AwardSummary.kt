/*
 * Pairs a nullable Award list with an integer points value.
 */
package pdb.app.repo.award

import androidx.annotation.Keep

@Keep
data class AwardSummary(
    val awards: List<Award>?,
    val points: Int,
) {
}
