/*
 * Holds a single invite link string for a group.
 */
package pdb.app.im.api.models

import androidx.annotation.Keep

@Keep
data class GroupInviteLink(
    val link: String,
)
