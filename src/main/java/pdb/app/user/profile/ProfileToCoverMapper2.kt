/*
 * Maps a profile to the router's cover info from its id, name and picture URL. The URL is null
 * when the profile has no image.
 */
package pdb.app.user.profile

import pdb.app.base.router.BasicCoverNameInfo
import pdb.app.repo.profile.Profile

private object ProfileToCoverMapper2 : (Profile) -> BasicCoverNameInfo {
    override fun invoke(it: Profile): BasicCoverNameInfo {
        return BasicCoverNameInfo(it.id, it.name, it.image?.picURL,)
    }
}
