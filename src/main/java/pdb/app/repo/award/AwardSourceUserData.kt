/*
 * Holds nullable AwardUser results, the current user's entry and a Cursor.
 */
package pdb.app.repo.award

import androidx.annotation.Keep
import pdb.app.network.bean.Cursor

@Keep
data class AwardSourceUserData(
    val cursor: Cursor?,
    val results: List<AwardUser>?,
    val currentUser: AwardUser?,
) {
}
