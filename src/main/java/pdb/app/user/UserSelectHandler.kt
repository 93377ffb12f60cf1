/*
 * Follow handler: records a follow event only when the item's user is not yet followed, then asks
 * the view model to follow the given ID.
 */
package pdb.app.user

import pdb.app.common.track.Track
import pdb.app.repo.user.UserInfo

import unnamed.isFollowing

class UserSelectHandler(
    private val item: UserInfo,
    private val fragment: UserProfileFragment
) : (String) -> Unit {

    override fun invoke(uid: String) {
        if (!item.isFollowing) {
            Track.instance.userFollowUserPage(item.id())
        }
        fragment.viewModel.followUser(uid, item)
    }
}
