/*
 * Empty-location button handler: it logs an event only when the location LiveData holds false,
 * then requests location regardless.
 */
package pdb.app.user.irl.feed

import unnamed.Analytics2

/** 位置为空时空状态按钮的action
 * */
internal class MeetNearbyEmptyLocationAction(private val fragment: HomeFeedsFragment) : () -> Unit {
    override fun invoke() {
        if (fragment.getLocationLiveDataOf().value == false) Analytics2.logEvent("meetNearbyEmptyLocationAction")
        fragment.getFeedGestureControllerOf().requestLocation()
    }
}
