/*
 * Handles a rewind tap: when the previous profile has chat channel info, it opens that chat;
 * otherwise it shows the unlimited-rewinds premium sheet and tracks the premium show.
 */
package pdb.app.user.irl.feed

import pdb.app.base.router.Router
import pdb.app.billing.BillingSubscriberFragment
import pdb.app.billing.PremiumUnlimitedRewinds
import pdb.app.common.track.Track
import unnamed.PreProfile

class RewindClick(
    private val preProfile: PreProfile?,
    private val fragment: HomeFeedsFragment
) : () -> Unit {
    override fun invoke() {
        val matches = preProfile
        val msg = matches?.channelInfo
        // A null preProfile and a null channelInfo both fall through to the premium branch.
        if (matches != null && msg != null) {
            // Open the chat channel of the previous profile
            Router.toChat(msg.type, msg.channelID, matches.profile.id)
        } else {
            // No channel: offer the unlimited rewinds premium
            BillingSubscriberFragment.launcher.show(
                fragment.parentFragmentManager,
                PremiumUnlimitedRewinds()
            )
            // The premium show is tracked under the irl_rewind source.
            Track.instance.getPremiumShow("irl_rewind")
        }
    }
}
