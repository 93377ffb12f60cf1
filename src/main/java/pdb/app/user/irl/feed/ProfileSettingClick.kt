package pdb.app.user.irl.feed

import pdb.app.base.router.Router
import unnamed.track

// Opens the profile settings and tracks the click
object ProfileSettingClick : () -> Unit {
    override fun invoke() {
        Router.toUserProfileSetting()
        // Tracked after the route call, once per click.
        track("incompleteProfileClick")
    }
}
