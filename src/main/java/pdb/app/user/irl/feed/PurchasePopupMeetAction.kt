/*
 * Routes to the popup's meet target, then stores the current time under a per-user key;
 * PurchasePopupFilter reads that key to throttle later popups.
 */
package pdb.app.user.irl.feed

import pdb.app.base.router.Router
import pdb.app.common.UserContext
import pdb.app.network.PurchasePopup
import unnamed.Analytics2

class PurchasePopupMeetAction(
    private val popup: PurchasePopup,
) : () -> Unit {

    override fun invoke() {
        Router.tryRoute(popup.meet)
        // update lastTime
        Analytics2.putLong(
            "LastPurchasePopupTime" + UserContext.currentUserId(),
            System.currentTimeMillis(),
        )
    }
}
