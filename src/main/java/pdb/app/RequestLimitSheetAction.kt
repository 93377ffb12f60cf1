/*
 * Handles taps on the request-limit sheet. Only the premium-benefits button opens the subscription
 * screen and logs an event; any other action id, such as close, does nothing here.
 */
package pdb.app

import androidx.fragment.app.FragmentActivity

import pdb.app.billing.BillingSubscriberFragment
import pdb.app.billing.Premium100VisibleRequest
import pdb.app.common.track.Track
import pdb.app.fundation.ActionAlertSheet

class RequestLimitSheetAction(private val activity: FragmentActivity) :
    (ActionAlertSheet.Action) -> Unit {
    override fun invoke(action: ActionAlertSheet.Action) {
        if (action.id == R.id.btn_check_premium_benefits) {
            // Shown on the same activity's fragment manager that hosts the sheet.
            BillingSubscriberFragment.show(
                activity.supportFragmentManager,
                Premium100VisibleRequest()
            )
            Track.logEvent("request_limit_reached")
        }
    }
}
