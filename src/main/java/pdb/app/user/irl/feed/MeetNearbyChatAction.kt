/*
 * Handles a chat tap on a nearby user, routing to the premium page while the nearby screen is
 * blurred and otherwise checking chat status for that user.
 */
package pdb.app.user.irl.feed

import pdb.app.base.router.Router
import pdb.app.billing.NearbyUnlockAll
import unnamed.Analytics2
import unnamed.NearbyScreenState

/** 附近用户chat点击
 *  - 如果是blurred状态，则跳转到会员页
 *  - 正常状态则检查聊天状态
 * */
internal class MeetNearbyChatAction(private val nearbyScreenState: NearbyScreenState, private val fragment: HomeFeedsFragment) : (String) -> Unit {
    override fun invoke(userId: String) {
        // A null blurred value counts as not blurred.
        if (nearbyScreenState.blurred == true) {
            Router.toPremium(NearbyUnlockAll().id)
        } else {
            Analytics2.logEvent("meetNearbyUserChatClick")
            fragment.getNearbyViewModelOf().checkChatStatus(userId)
        }
    }
}
