/*
 * Handles bus events for the home activity. An IrlTabEvent switches to the "irl" tab, a
 * RateSheetEvent asks InAppRateSheet to show with the event's source, and any other event is
 * ignored.
 */
package pdb.app

import pdb.app.common.rate.InAppRateSheet
import unnamed.BusEvent
import unnamed.IrlTabEvent
import unnamed.RateSheetEvent

class RateSheetHandler(
    private val activity: HomeActivity,
    private val pagerAdapter: HomeActivity.TabManager,
) : Function1<BusEvent, Unit> {
    override fun invoke(it: BusEvent) {
        if (it is IrlTabEvent) {
            activity.selectTabByTag(pagerAdapter, "irl")
        } else if (it is RateSheetEvent) {
            InAppRateSheet.showIfNeeded(activity.supportFragmentManager, it.source)
        }
    }
}
