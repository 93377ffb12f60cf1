/*
 * A ResetFeedsEvent resets the home feeds; a RelationGuideToken scrolls the current holder's
 * scroll root to its root height, clamped to zero; other events, or a missing holder, do nothing.
 */
package pdb.app.user.irl.feed

import unnamed.BusEvent
import unnamed.RelationGuideToken
import unnamed.ResetFeedsEvent

class ScrollEventHandler(
    private val fragment: HomeFeedsFragment,
) : (BusEvent) -> Unit {

    override fun invoke(event: BusEvent) {
        if (event is ResetFeedsEvent) {
            fragment.getHomeViewModel().resetFeeds()
        } else if (event is RelationGuideToken) {
            fragment.getCurrentHolder()?.also {
                it.scrollRoot.scrollTo(
                    0, it.rootHeight.coerceAtLeast(0)
                )
            }
        }
    }
}
