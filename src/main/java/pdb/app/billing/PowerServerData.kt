/*
 * Pairs a number of days with a list of users in one value.
 */
package pdb.app.billing

import androidx.annotation.Keep
import pdb.app.repo.user.User

@Keep
data class PowerServerData(
    val days: Int,
    val users: List<User>
)
