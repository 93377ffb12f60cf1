/*
 * A predicate that keeps only crews with at least one profile.
 */
package pdb.app.profilebase.listdetail

import pdb.app.repo.profile.ProfileCrew

object HasProfilesFilter : (ProfileCrew) -> Boolean {
    override fun invoke(it: ProfileCrew): Boolean {
        return it.profiles.isNotEmpty()
    }
}
