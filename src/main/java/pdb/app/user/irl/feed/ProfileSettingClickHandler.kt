/*
 * Singleton click action that routes to the user profile settings, then logs the incomplete
 * profile click.
 */
package pdb.app.user.irl.feed

import pdb.app.base.router.Router
import unnamed.Analytics3

object ProfileSettingClickHandler : () -> Unit {

    override fun invoke() {
        Router.toUserProfileSetting()
        Analytics3.logEvent("incompleteProfileClick")
    }
}
