package pdb.app.user.irl

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * Holds the Connect feed's player and watches the touches that reach it, without taking them from
 * the player: a held press, the first drag, the release, and horizontal swipes. A swipe down to the
 * previous profile can be blocked: when [setShouldBlockSwipeDown]'s check says so, the swipe is
 * taken from the children and [setOnBlockSwipeDown]'s action runs instead. Touches that start where
 * the scale interceptor answers true (for example the action row) are not watched.
 */
class FeedPlayerTouchDispatcherView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val swipeDistance = 48f * resources.displayMetrics.density

    private var onPress: ((Boolean) -> Unit)? = null
    private var onUp: (() -> Unit)? = null
    private var onDragOrMove: (() -> Unit)? = null
    private var onHorizontalSwipe: ((Boolean) -> Unit)? = null
    private var scaleInterceptor: ((MotionEvent) -> Boolean)? = null
    private var shouldBlockSwipeDown: (() -> Boolean)? = null
    private var onBlockSwipeDown: (() -> Unit)? = null

    private var downX = 0f
    private var downY = 0f
    private var ignored = false
    private var moved = false
    private var pressed = false
    private var blocking = false

    private val pressRunnable = Runnable {
        if (!moved && !ignored) {
            pressed = true
            onPress?.invoke(true)
        }
    }

    fun setOnPress(listener: ((Boolean) -> Unit)?) {
        onPress = listener
    }

    fun setOnUp(listener: (() -> Unit)?) {
        onUp = listener
    }

    fun setOnDragOrMove(listener: (() -> Unit)?) {
        onDragOrMove = listener
    }

    /** The listener gets true for a swipe to the left (to the next story), false to the right. */
    fun setOnHorizontalSwipe(listener: ((Boolean) -> Unit)?) {
        onHorizontalSwipe = listener
    }

    fun setScaleInterceptor(interceptor: ((MotionEvent) -> Boolean)?) {
        scaleInterceptor = interceptor
    }

    fun setShouldBlockSwipeDown(check: (() -> Boolean)?) {
        shouldBlockSwipeDown = check
    }

    fun setOnBlockSwipeDown(listener: (() -> Unit)?) {
        onBlockSwipeDown = listener
    }

    fun getOnBlockSwipeDown(): (() -> Unit)? = onBlockSwipeDown

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                moved = false
                pressed = false
                blocking = false
                ignored = scaleInterceptor?.invoke(ev) == true
                if (!ignored) {
                    postDelayed(pressRunnable, ViewConfiguration.getTapTimeout().toLong())
                }
            }

            MotionEvent.ACTION_MOVE -> if (!ignored && !moved) {
                val dx = ev.x - downX
                val dy = ev.y - downY
                if (abs(dx) > touchSlop || abs(dy) > touchSlop) {
                    moved = true
                    removeCallbacks(pressRunnable)
                    releasePress()
                    onDragOrMove?.invoke()
                    if (abs(dy) > abs(dx) && dy > 0 && shouldBlockSwipeDown?.invoke() == true) {
                        blocking = true
                        // The children lose the gesture they had started.
                        val cancel = MotionEvent.obtain(ev).apply { action = MotionEvent.ACTION_CANCEL }
                        super.dispatchTouchEvent(cancel)
                        cancel.recycle()
                        onBlockSwipeDown?.invoke()
                    }
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                removeCallbacks(pressRunnable)
                releasePress()
                if (!ignored && !blocking && ev.actionMasked == MotionEvent.ACTION_UP) {
                    val dx = ev.x - downX
                    val dy = ev.y - downY
                    if (abs(dx) > abs(dy) && abs(dx) > swipeDistance) {
                        onHorizontalSwipe?.invoke(dx < 0)
                    }
                }
                onUp?.invoke()
            }
        }
        if (blocking) {
            return true
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun releasePress() {
        if (pressed) {
            pressed = false
            onPress?.invoke(false)
        }
    }
}
