package unnamed

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.method.Touch
import android.view.MotionEvent
import android.widget.TextView

/**
 * LinkMovementMethod that lets the link handler take a touch first and falls back to plain touch handling.
 */
class LinkTouchMethod : LinkMovementMethod() {
    companion object {
        private val lazyInstance = lazy { LinkTouchMethod() }
        /**
         * A single link handler is shared by every use of this method.
         */
        private val linkHandler = LinkTouchHandler()

        fun getInstance() = lazyInstance.value
    }

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event : MotionEvent): Boolean {
        // Plain Touch handling runs only when the link handler does not consume the event.
        return linkHandler.handleTouchEvent(widget, buffer, event) || Touch.onTouchEvent(widget, buffer, event)
    }
}
