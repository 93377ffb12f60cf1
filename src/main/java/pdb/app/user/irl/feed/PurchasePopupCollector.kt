/*
 * Defers each collected purchase popup until the fragment lifecycle is resumed, then runs
 * PurchasePopupMeetAction for it.
 */
package pdb.app.user.irl.feed

import pdb.app.network.PurchasePopup
import unnamed.AppUtils

class PurchasePopupCollector(
    private val fragment: HomeFeedsFragment,
) {

    suspend operator fun invoke(popup: PurchasePopup) {
        AppUtils.doOnResume(fragment.lifecycle, true, PurchasePopupMeetAction(popup))
    }
}
