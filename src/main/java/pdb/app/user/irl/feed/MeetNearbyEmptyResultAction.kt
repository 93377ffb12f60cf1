/*
 * Empty-result button handler: it logs an event only when the location LiveData holds true, then
 * selects the tab at index 1 through selectTabIfChanged.
 */
package pdb.app.user.irl.feed

import unnamed.Analytics2
import unnamed.selectTabIfChanged

/** 结果为空时的按钮action，切换到下标为1的tab
 *  */
internal class MeetNearbyEmptyResultAction(private val fragment: HomeFeedsFragment) : () -> Unit {
    override fun invoke() {
        if (fragment.getLocationLiveDataOf().value == true) Analytics2.logEvent("meetNearbyEmptyResultAction")
        fragment.binding.tabLayout.selectTabIfChanged(1)
    }
}
