/*
 * Role tying a named, colored item to a Profile, with item, profile and type ids.
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import pdb.app.repo.profile.Profile

@Keep
data class Role(
    val color: String,
    val itemID: String,
    val name: String,
    val profile: Profile,
    val profileID: String,
    val typeID: String
)
