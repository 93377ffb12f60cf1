/*
 * Click action that logs an edit-profile event, then opens the profile settings screen through the
 * router.
 */
package unnamed

import pdb.app.base.router.Router

object EditProfileClickAction : () -> Unit {
    override fun invoke() {
        Analytics.trackEvent("meEditProfileClick")
        Router.toUserProfileSetting()
    }
}
