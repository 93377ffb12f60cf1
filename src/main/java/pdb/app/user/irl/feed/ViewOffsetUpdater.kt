package pdb.app.user.irl.feed

import android.graphics.Rect
import android.view.View
import unnamed.AppUtils
import unnamed.DensityUtils

// Offsets the input panel by the distance between the view's bottom and the screen bottom
class ViewOffsetUpdater(private val view: View, private val fragment: HomeFeedsFragment) :
    Runnable {
    override fun run() {
        val loc = Rect()
        view.getGlobalVisibleRect(loc)
        // Screen height minus visible bottom minus 10dp, e.g. 2000 - 1800 - 30 = 170px at 3x
        // density.
        val offset = AppUtils.getScreenHeight() - loc.bottom - DensityUtils.dp(10)
        HomeFeedsFragment.getInputPanelOf(fragment)?.setOffset(offset)
    }
}
