/*
 * Defers routing of each purchase popup until the fragment's lifecycle is resumed, using a route
 * action.
 */
package pdb.app.user.irl.feed

import pdb.app.network.PurchasePopup
import unnamed.doOnResume

class PurchasePopupCollector(private val fragment: FeedsPagerFragmentPerf) {
    suspend operator fun invoke(popup: PurchasePopup) {
        doOnResume(fragment.lifecycle, true, PurchasePopupRouteAction(popup))
    }
}
