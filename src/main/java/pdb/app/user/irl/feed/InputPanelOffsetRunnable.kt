package pdb.app.user.irl.feed

import android.graphics.Rect
import android.view.View

import unnamed.AppUtils
import unnamed.dp

internal class InputPanelOffsetRunnable(
    private val view: View, private val perf: FeedsPagerFragmentPerf
) : Runnable {
    override fun run() {
        val rect = Rect()
        // Fills rect with the view's visible part in screen coordinates, so rect.bottom is
        // measured from the top of the screen.
        view.getGlobalVisibleRect(rect)
        // Space between the view's bottom edge and the screen bottom, minus a 10dp margin
        val keypadHeight = AppUtils.getScreenHeight() - rect.bottom - 10.dp
        // The offset goes negative when the view's bottom is within 10dp of the screen bottom.
        perf.getInputPanel()?.setOffset(keypadHeight)
    }
}
