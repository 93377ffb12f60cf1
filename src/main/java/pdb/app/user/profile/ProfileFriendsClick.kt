/*
 * Click action that opens the online-interest details for the shown profileId, with Profile as the
 * source. It then logs a profileFriendsClick analytics event.
 */
package pdb.app.user.profile

import pdb.app.profilebase.onlines.OnlineUserInterestViewModel
import unnamed.Analytics2
import unnamed.OnlineSource

internal class ProfileFriendsClick(
    private val model: OnlineUserInterestViewModel,
    private val fragment: ProfileDetailFragment,
) : () -> Unit {
    override fun invoke() {
        model.openDetails(fragment.requireContext(), OnlineSource.Profile, fragment.profileId)
        Analytics2.logEvent("profileFriendsClick")
    }
}
