package unnamed

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.abs

/**
 * Keeps a gesture inside view when it sits in a pager: the parents may not take a drag along the
 * view's own direction (vertical with verticalGesture, else horizontal); a drag the other way is
 * handed back to them. A gesture starting below discardY (when set, >= 0) is left alone.
 */
class PagerGestureHelper(private val view: View) {

    private var verticalGesture = false
    private var discardY = -1f
    private val touchSlop = ViewConfiguration.get(view.context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var tracking = false

    fun setVerticalGesture(value: Boolean) {
        verticalGesture = value
    }

    fun setDiscardY(value: Float) {
        discardY = value
    }

    fun onDispatchTouchEvent(ev: MotionEvent) {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                tracking = !(discardY >= 0 && ev.y > discardY)
                if (tracking) {
                    view.parent?.requestDisallowInterceptTouchEvent(true)
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (!tracking) return
                val dx = abs(ev.x - downX)
                val dy = abs(ev.y - downY)
                if (dx < touchSlop && dy < touchSlop) return
                val alongOwnDirection = if (verticalGesture) dy > dx else dx > dy
                view.parent?.requestDisallowInterceptTouchEvent(alongOwnDirection)
                tracking = false
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                tracking = false
            }
        }
    }
}
