/*
 * Pairs a target user ID with a chat source string; @Keep preserves both names.
 */
package pdb.app.repo.user

import androidx.annotation.Keep

@Keep
data class OnlineLikeUserBody(
    val targetUserID: String,
    val chatSource: String,
)
