/*
 * Opens a chat with the previous profile's user when that profile has channel info. Otherwise it
 * shows the unlimited-rewinds paywall on the parent fragment manager and logs the show.
 */
package pdb.app.user.irl.feed

import pdb.app.base.router.Router
import pdb.app.billing.BillingSubscriberFragment
import pdb.app.billing.PremiumUnlimitedRewinds
import pdb.app.common.track.Track

import unnamed.Profile

class OpenChatOrPremiumAction(
    private val preProfile: Profile?,
    private val fragment: HomeFeedsFragment,
) : () -> Unit {
    override fun invoke() {
        preProfile?.channelInfo?.let {
            Router.toChat(it.type, it.channelID, preProfile.user.id)
        } ?: fragment.let {
            BillingSubscriberFragment.launcher.show(
                it.parentFragmentManager, PremiumUnlimitedRewinds()
            )
            Track.instance.getPremiumShow("irl_rewind")
        }
    }
}
