/*
 * Returns true only for a crew whose profile list has at least one entry.
 */
package pdb.app.profilebase.listdetail

import pdb.app.repo.profile.ProfileCrew

object NonEmptyProfilesFilter : (ProfileCrew) -> Boolean {
    override fun invoke(it: ProfileCrew): Boolean {
        return it.profiles.isNotEmpty()
    }
}
