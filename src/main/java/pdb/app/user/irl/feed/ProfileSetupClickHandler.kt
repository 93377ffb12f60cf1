/*
 * Opens the user profile settings screen, then records an incomplete-profile click event.
 */
package pdb.app.user.irl.feed

import pdb.app.base.router.Router

import unnamed.Analytics2

internal object ProfileSetupClickHandler : () -> Unit {
    override fun invoke() {
        Router.toUserProfileSetting()
        Analytics2.trackEvent("incompleteProfileClick")
    }
}
