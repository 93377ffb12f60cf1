/*
 * Carries exactly one value, the userID string.
 */
package pdb.app.repo.irl

import androidx.annotation.Keep

@Keep
data class IRLReadBody(
    val userID: String
)
