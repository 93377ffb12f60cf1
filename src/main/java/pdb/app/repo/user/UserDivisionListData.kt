/*
 * Holds a list of Division values and a display string, each of which may be null.
 */
package pdb.app.repo.user

import androidx.annotation.Keep

@Keep
data class UserDivisionListData(
    val divisions: List<Division>?,
    val displayDivision: String?
)
