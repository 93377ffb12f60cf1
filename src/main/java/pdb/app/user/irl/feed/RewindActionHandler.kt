/*
 * Handles taps on overlay actions by id: "wonderChat" opens the wonder chat screen, "travelBack"
 * rewinds for premium users, and other ids are ignored.
 */
package pdb.app.user.irl.feed

import pdb.app.base.router.Router
import pdb.app.billing.BillingSubscriberFragment
import pdb.app.billing.PremiumUnlimitedRewinds
import pdb.app.common.UserContext
import pdb.app.common.track.Track
import unnamed.OverlayAction

class RewindActionHandler(private val perf: FeedsPagerFragmentPerf) : Function1<OverlayAction, Unit> {
    override fun invoke(it: OverlayAction) {
        val action = it.getId()
        if (action == "wonderChat") {
            Router.toWonderChat()
        } else if (action == "travelBack") {
            if (UserContext.isPremium()) {
                this.perf.performRewind()
            } else {
                BillingSubscriberFragment.show(perf.getParentFragmentManager(), PremiumUnlimitedRewinds())
                Track.getPremiumShow("irl_rewind")
            }
        }
    }
}
