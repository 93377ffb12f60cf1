/*
 * Sets the reply panel offset to the gap between the view's visible bottom and the screen bottom,
 * less 10dp; e.g. a 2000px screen, bottom 1500 and 30px gives 470.
 */
package pdb.app.user.irl.feed

import android.graphics.Rect
import android.view.View
import unnamed.AppUtils
import unnamed.DensityUtils

class ScrollOffsetRunnable(
    private val view: View,
    private val fragment: HomeFeedsFragment,
) : Runnable {

    override fun run() {
        val rect = Rect()
        view.getGlobalVisibleRect(rect)
        val offset: Int = (AppUtils.getScreenHeight() - rect.bottom - DensityUtils.dpToPx(10))
        fragment.getReplyPanel()?.setOffset(offset)
    }
}
