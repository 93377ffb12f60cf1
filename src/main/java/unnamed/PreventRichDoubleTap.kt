package unnamed

import android.annotation.SuppressLint
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView

/**
 * Ignores a second tap that follows the first within the double-tap time, so a quick double tap
 * on a link or mention in this text opens it once.
 */
@SuppressLint("ClickableViewAccessibility")
fun TextView.preventRichDoubleTap() {
    var lastUp = 0L
    setOnTouchListener { _, event ->
        if (event.actionMasked != MotionEvent.ACTION_UP) return@setOnTouchListener false
        val now = SystemClock.uptimeMillis()
        val tooSoon = now - lastUp < android.view.ViewConfiguration.getDoubleTapTimeout()
        lastUp = now
        tooSoon
    }
}
