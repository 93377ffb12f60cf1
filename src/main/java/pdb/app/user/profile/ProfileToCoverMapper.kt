/*
 * Maps a profile to cover name info from its id, its name and its image URL, which is null when
 * the profile has no image.
 */
package pdb.app.user.profile

import pdb.app.base.router.BasicCoverNameInfo
import pdb.app.repo.profile.Profile

object ProfileToCoverMapper : (Profile) -> BasicCoverNameInfo {

    override fun invoke(profile: Profile): BasicCoverNameInfo {
        return BasicCoverNameInfo(profile.id, profile.name, profile.image?.picURL)
    }
}
