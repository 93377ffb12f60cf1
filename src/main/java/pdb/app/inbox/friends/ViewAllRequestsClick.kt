/*
 * Handles the view-all-requests click. It logs an analytics event, records a premium-show track
 * tagged view_all_request, then shows the billing subscriber fragment for a view request through a
 * fragment manager fetched at click time.
 */
package pdb.app.inbox.friends

import androidx.fragment.app.FragmentManager
import pdb.app.billing.BillingSubscriberFragment
import pdb.app.billing.PremiumViewRequest
import pdb.app.common.track.Track
import unnamed.Analytics2

internal class ViewAllRequestsClick(
    private val fragmentManager: () -> FragmentManager,
) : () -> Unit {
    override fun invoke() {
        Analytics2.track("allRequestsClick")
        Track.getPremiumShow("view_all_request")
        BillingSubscriberFragment.show(fragmentManager(), PremiumViewRequest())
    }
}
