/*
 * Pairs a code string with a DivisionType that may be null.
 */
package pdb.app.repo.user

import androidx.annotation.Keep

@Keep
data class UserDivisionData(
    val code: String,
    val divisions: DivisionType?
)
