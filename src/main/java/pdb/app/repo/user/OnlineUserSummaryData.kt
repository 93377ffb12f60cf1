/*
 * Holds a user list with its total count, a type string, untyped behaviors and an optional bubble.
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import pdb.app.repo.common.HappyBubble

@Keep
data class OnlineUserSummaryData(
    val behaviors: List<Any>?,
    val total: Int,
    val type: String,
    val users: List<User>,
    val bubble: HappyBubble?,
)
