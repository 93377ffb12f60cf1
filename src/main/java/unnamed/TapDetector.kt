package unnamed

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

/** Tells a tap from a drag or a long press. */
object TapDetector {

    /** True when [up] ends [down] within the long-press time and the view's touch slop. */
    fun isTapGesture(view: View, down: MotionEvent, up: MotionEvent): Boolean {
        if (up.eventTime - down.eventTime > ViewConfiguration.getLongPressTimeout()) return false
        val slop = ViewConfiguration.get(view.context).scaledTouchSlop
        val dx = up.x - down.x
        val dy = up.y - down.y
        return dx * dx + dy * dy <= slop * slop
    }
}
