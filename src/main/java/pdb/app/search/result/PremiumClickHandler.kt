/*
 * Premium button handler: it opens the billing subscriber screen for PremiumPowerPDBServer and
 * tracks the premium show with the source advance_search.
 */
package pdb.app.search.result

import pdb.app.billing.BillingSubscriberFragment
import pdb.app.billing.PremiumPowerPDBServer
import pdb.app.common.track.Track

internal class PremiumClickHandler(private val fragment: SearchingResultFragment) : () -> Unit {
    override fun invoke() {
        BillingSubscriberFragment.show(fragment.parentFragmentManager, PremiumPowerPDBServer())
        Track.getPremiumShow("advance_search")
    }
}
