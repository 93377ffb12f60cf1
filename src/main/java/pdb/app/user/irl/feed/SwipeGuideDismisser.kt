/*
 * Removes the fragment's swipe guide view from its parent if one is set, then clears the
 * fragment's reference. A second call finds null and only clears the reference again.
 */
package pdb.app.user.irl.feed

import pdb.app.user.irl.IRLSwipeGuideView
import unnamed.removeFromParent

class SwipeGuideDismisser(
    private val fragment: HomeFeedsFragment,
) : () -> Unit {
    override fun invoke() {
        val swipeGuideView: IRLSwipeGuideView? = HomeFeedsFragment.getSwipeGuideView(fragment)
        if (swipeGuideView != null) {
            removeFromParent(swipeGuideView)
        }
        HomeFeedsFragment.setSwipeGuideView(fragment, null)
    }
}
