/*
 * Passes a purchase popup downstream only if it is allowed and enough hours have passed since the
 * last one for this user.
 */
package pdb.app.user.irl.feed

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.common.UserContext
import pdb.app.network.PurchasePopup
import unnamed.Analytics2
import unnamed.DateFormatter

class PurchasePopupFilterCollector(private val downstream: FlowCollector<PurchasePopup>)
    : FlowCollector<PurchasePopup> {

    override suspend fun emit(value: PurchasePopup) {
        // Elapsed time uses the per-user timestamp written by the route action; a null
        // minDisplayHour means 48, and the hours must exceed it strictly.
        if (
            value.allow &&
            DateFormatter.toHours(
                System.currentTimeMillis()
                        - Analytics2.getLong("LastPurchasePopupTime${UserContext.currentUserId()}")
            ) > value.minDisplayHour ?: 48
        ) {
            downstream.emit(value)
        }
    }
}
