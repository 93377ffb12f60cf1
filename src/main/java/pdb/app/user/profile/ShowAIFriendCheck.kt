/*
 * Returns whether the create AI friend option shows. It is true only when a loaded profile has the
 * flag set to true; a null flag or missing data gives false.
 */
package pdb.app.user.profile

import pdb.app.repo.profile.ProfileData

class ShowAIFriendCheck(private val fragment: ProfileDetailFragment) : () -> Boolean {

    override fun invoke(): Boolean {
        val profileData: ProfileData? = fragment.profileViewModel.profileDataFlow.value.result
        val profile = profileData?.profile
        var show = false
        if (profile != null) {
            show = profile.showCreateAIFriend == true
        }
        return show
    }
}
