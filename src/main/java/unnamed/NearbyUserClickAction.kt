/*
 * Nearby user tap handler: logs the blurred flag, then sends blurred taps to blurredJumpUrl or,
 * when that is null, to the premium page; unblurred taps open the story editor for uid.
 */
package unnamed

import pdb.app.base.router.Router
import pdb.app.billing.NearbyUnlockAll

internal class NearbyUserClickAction(
    private val isBlur: Boolean,
    private val blurredJumpUrl: String?,
) : (String) -> Unit {
    override fun invoke(uid: String) {
        Analytics.track("meetNearbyUserClick") { putBoolean("blurred", isBlur) }
        if (isBlur) {
            if (blurredJumpUrl != null) {
                Router.tryRoute(blurredJumpUrl)
            } else {
                Router.toPremium(NearbyUnlockAll().id)
            }
        } else {
            Router.toStoryEditor(null, uid = uid)
        }
    }
}
