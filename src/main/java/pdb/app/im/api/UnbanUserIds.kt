/*
 * Body for unbanMembers carrying the list of user IDs to unban.
 */
package pdb.app.im.api

import androidx.annotation.Keep

@Keep
data class UnbanUserIds(
    val userIDs: List<String>,
)
