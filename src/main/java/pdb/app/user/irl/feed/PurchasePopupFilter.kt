/*
 * Passes a purchase popup downstream only when it is allowed and more hours have passed since this
 * user's last recorded popup time than its minDisplayHour, or 48 when unset.
 */
package pdb.app.user.irl.feed

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.common.UserContext
import pdb.app.network.PurchasePopup
import unnamed.Analytics2
import unnamed.DateFormatter

class PurchasePopupFilter(
    private val collector: FlowCollector<PurchasePopup>,
) : FlowCollector<PurchasePopup> {

    override suspend fun emit(value: PurchasePopup) {
        val shouldEmit = if (value.allow) {
            val elapsed = System.currentTimeMillis() - Analytics2.getLong(
                "LastPurchasePopupTime" + UserContext.currentUserId(),
            )
            // For example, with minDisplayHour null and 50 hours elapsed, 50 > 48 emits the popup;
            // a result of exactly 48 does not.
            DateFormatter.toHours(elapsed) > (value.minDisplayHour ?: 48)
        } else {
            false
        }
        if (shouldEmit) {
            collector.emit(value)
        }
    }
}
