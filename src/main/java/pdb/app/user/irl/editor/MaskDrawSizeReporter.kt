/*
 * Stores the view's measured size as the mask editor size and logs the stored value.
 */
package pdb.app.user.irl.editor

import android.util.Size
import android.view.View
import unnamed.AppLog
import unnamed.AppUtils
import unnamed.Logger
import unnamed.ScreenMetrics

internal class MaskDrawSizeReporter(private val view: View) : Runnable {
    override fun run() {
        // Only widths above half the screen are stored. For example, on a 1080px screen a 540px
        // view is skipped and the earlier size is logged.
        if (view.measuredWidth > AppUtils.getScreenWidth() / 2) {
            ScreenMetrics.setMaskEditorSize(Size(view.measuredWidth, view.measuredHeight))
        }
        with(Logger.Default) {
            AppLog.e(message = "storyMaskEditor draw size = ${ScreenMetrics.getMaskEditorSize()}")
        }
    }
}
