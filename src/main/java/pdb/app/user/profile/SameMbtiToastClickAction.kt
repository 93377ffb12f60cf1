/*
 * Handles a tap on the same-MBTI toast by logging it, sharing the page, and then dismissing the
 * toast.
 */
package pdb.app.user.profile

import unnamed.trackEvent

internal class SameMbtiToastClickAction(private val fragment: ProfileDetailFragment) : Function0<Unit> {
    override fun invoke() {
        trackEvent("profileSameMbtiToastClick")
        fragment.sharePage()
        fragment.profileViewModel.dismissToast()
    }
}
