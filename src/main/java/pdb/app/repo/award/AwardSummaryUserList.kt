/*
 * Holds integer total and userCount alongside a nullable AwardUser list.
 */
package pdb.app.repo.award

import androidx.annotation.Keep

@Keep
data class AwardSummaryUserList(
    val total: Int,
    val userCount: Int,
    val users: List<AwardUser>?,
) {
}
