/*
 * Handles a like tap on a nearby user, routing to the premium page while the nearby screen is
 * blurred and otherwise logging and starting a like for that user.
 */
package pdb.app.user.irl.feed

import pdb.app.base.router.Router
import pdb.app.billing.NearbyUnlockAll
import unnamed.Analytics2
import unnamed.NearbyScreenState

internal class MeetNearbyLikeAction(private val nearbyScreenState: NearbyScreenState, private val fragment: HomeFeedsFragment) : (String) -> Unit {
    override fun invoke(userId: String) {
        if (nearbyScreenState.blurred == true) {
            Router.toPremium(NearbyUnlockAll().id)
        } else {
            Analytics2.logEvent("meetNearbyUserLike")
            fragment.getNearbyViewModelOf().startLikeUser(userId)
        }
    }
}
