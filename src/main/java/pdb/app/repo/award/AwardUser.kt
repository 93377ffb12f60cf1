/*
 * Ties a non-null User and Award to an integer points value.
 */
package pdb.app.repo.award

import androidx.annotation.Keep
import pdb.app.repo.user.User

@Keep
data class AwardUser(
    val user: User,
    val points: Int,
    val award: Award,
) {
}
