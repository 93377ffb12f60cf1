/*
 * Removes the fragment's swipe guide view from its parent and clears the reference, so a repeated
 * call does nothing.
 */
package pdb.app.user.irl.feed

import pdb.app.base.ui.removeFromParent

class ClearSwipeGuide(private val fragment: HomeFeedsFragment) : () -> Unit {
    override fun invoke() {
        fragment.swipeGuideView?.removeFromParent()
        fragment.swipeGuideView = null
    }

}
