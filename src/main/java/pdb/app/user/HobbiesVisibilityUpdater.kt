/*
 * Fills the hobbies list and sets its visibility from the hobbies and the profile currently held
 * by the view model.
 */
package pdb.app.user

import androidx.core.view.isVisible

import pdb.app.common.UserContext

import unnamed.Hobby

class HobbiesVisibilityUpdater(private val fragment: UserProfileFragment) :
    (List<Hobby>?) -> Unit {

    override fun invoke(hobbies: List<Hobby>?) {
        fragment.binding.rvHobbies.setInterests(hobbies ?: emptyList())
        // Shown for an unloaded or own profile, or for an unblocked user without a bio
        fragment.binding.rvHobbies.isVisible = if (hobbies.isNullOrEmpty()) {
            false
        } else {
            val userInfo = fragment.viewModel.currentUserFlow.value.result
            if (userInfo == null) {
                true
            } else if (UserContext.isCurrentUser(userInfo.id)) {
                true
            } else !userInfo.isBlock() && userInfo.bio.isNullOrEmpty()
        }
    }
}
