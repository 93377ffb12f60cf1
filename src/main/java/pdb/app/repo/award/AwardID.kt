/*
 * Wraps a single award identifier string in its own type.
 */
package pdb.app.repo.award

import androidx.annotation.Keep

@Keep
data class AwardID(
    val awardID: String
)
