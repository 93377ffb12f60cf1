/*
 * Detaches the swipe guide view from its parent if present, then clears the field so later calls
 * do nothing further.
 */
package pdb.app.user.irl.feed

import unnamed.removeFromParent

class HideSwipeGuideAction(private val perf: FeedsPagerFragmentPerf) : Function0<Unit> {
    override fun invoke() {
        val view = perf.swipeGuideView
        if (view != null) {
            view.removeFromParent()
        }
        perf.swipeGuideView = null
    }
}
