/*
 * Routes to the popup's meet target, then records the current time under a per-user key that the
 * filter collector reads to space popups.
 */
package pdb.app.user.irl.feed

import pdb.app.base.router.Router
import pdb.app.common.UserContext
import pdb.app.network.PurchasePopup
import unnamed.Analytics2

class PurchasePopupRouteAction(private val popup: PurchasePopup) : () -> Unit {
    override fun invoke() {
        Router.tryRoute(popup.meet)
        Analytics2.putLong(
            "LastPurchasePopupTime${UserContext.currentUserId()}",
            System.currentTimeMillis()
        )
    }
}
