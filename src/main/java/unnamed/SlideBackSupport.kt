package unnamed

import android.view.View
import androidx.fragment.app.FragmentActivity

/**
 * A full-screen viewer its pages drive: the drag-to-close progress ([setAlpha], 0 at rest, 1
 * dragged fully), a tap that closes it, and the view that grows back into the opener on exit.
 */
interface SlideBackSupport {
    fun getHostActivity(): FragmentActivity
    fun setBottomPadding(bottom: Int)
    fun onSlideProgress(progress: Float)
    fun toggleBottomAction()
    fun dismissWithTransition(sharedView: View)
    fun setAlpha(alpha: Float)
    fun close()
    fun setCurrentView(view: View)
}

typealias PreviewController = SlideBackSupport
