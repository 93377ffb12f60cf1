package pdb.app.user.irl

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * Wraps a story player and reports taps on it: a single tap with where it fell across the width
 * (0 left edge, 1 right edge), a double tap and a long press. The player below still gets every
 * touch.
 */
class FeedPlayerTouchEventView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private var onSingleTab: ((Float) -> Boolean)? = null
    private var onDoubleTab: (() -> Boolean)? = null
    private var onLongPress: (() -> Unit)? = null

    /** When true, vertical drags are left to the parent (for example a vertical feed pager). */
    private var verticalGesture = false

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            val fraction = if (width > 0) e.x / width else 0f
            return onSingleTab?.invoke(fraction) ?: false
        }

        override fun onDoubleTap(e: MotionEvent): Boolean = onDoubleTab?.invoke() ?: false

        override fun onLongPress(e: MotionEvent) {
            onLongPress?.invoke()
        }
    })

    fun setOnSingleTab(listener: ((Float) -> Boolean)?) {
        onSingleTab = listener
    }

    fun setOnDoubleTab(listener: (() -> Boolean)?) {
        onDoubleTab = listener
    }

    fun setOnLongPress(listener: (() -> Unit)?) {
        onLongPress = listener
    }

    fun setVerticalGesture(enabled: Boolean) {
        verticalGesture = enabled
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            parent?.requestDisallowInterceptTouchEvent(!verticalGesture)
        }
        val handled = detector.onTouchEvent(ev)
        return super.dispatchTouchEvent(ev) || handled
    }
}
