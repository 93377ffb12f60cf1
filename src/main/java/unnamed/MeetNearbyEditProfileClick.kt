/*
 * Edit-profile click: logs an analytics event, then routes to profile settings.
 */
package unnamed

import pdb.app.base.router.Router

internal object MeetNearbyEditProfileClick : () -> Unit {
    override fun invoke() {
        Analytics.trackEvent("meetNearbyEditProfileClick")
        Router.toUserProfileSetting()
    }
}
