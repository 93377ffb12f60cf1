/*
 * Watches every touch that passes through this layout for horizontal swipes and taps, without
 * taking events away from its children. dispatchTouchEvent hands each event to a GestureDetector
 * before normal dispatch. The listener sums the scroll distances of each gesture and reports a
 * direction through onSlideHorizontal, where true means rightward. A tap clears the registered
 * bubble views and calls onTabUp.
 */
package pdb.app.user.irl

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.FrameLayout
import pdb.app.base.wigets.ArrowBubbleTextView
import unnamed.DensityUtils
import kotlin.math.abs

class IRLRootFrameLayout @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0
) : FrameLayout(context, attributeSet, style) {

    /**
     * Receives the direction from either a fling or enough accumulated scrolling; false means
     * leftward.
     */
    var onSlideHorizontal: ((Boolean) -> Unit)? = null

    var onTabUp: (() -> Unit)? = null

    /**
     * Minimum accumulated horizontal travel, in pixels, before a scroll counts as a swipe.
     */
    private val swipeThreshold = DensityUtils.dpToPx(100, context)

    private var touchStarted = false

    val arrowBubbleTextViews = ArrayList<ArrowBubbleTextView>()

    private val gestureDetector = GestureDetector(
        context,
        object : GestureDetector.SimpleOnGestureListener() {

            // Running totals of the scroll deltas for the current gesture, reset in onDown. Each
            // delta is the previous position minus the current one, so a negative scrollX means
            // the finger moved right.
            private var scrollX = 0f
            private var scrollY = 0f
            // Set once a scroll has reported a swipe, so a fling later in the same gesture doesn't
            // report it a second time.
            private var swiped = false

            override fun onDown(e: MotionEvent): Boolean {
                scrollX = 0f
                scrollY = 0f
                swiped = false
                return super.onDown(e)
            }

            override fun onFling(
                e1: MotionEvent?,
                e2: MotionEvent,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                // A fling counts only when horizontal speed is more than twice the vertical speed;
                // for example, vx=1200 and vy=-400 passes and reports true, meaning rightward.
                if (!swiped && abs(velocityX) > abs(velocityY) * 2) {
                    onSlideHorizontal?.invoke(velocityX > 0)
                }
                return super.onFling(e1, e2, velocityX, velocityY)
            }

            override fun onScroll(
                e1: MotionEvent?,
                e2: MotionEvent,
                distanceX: Float,
                distanceY: Float
            ): Boolean {
                scrollX += distanceX
                scrollY += distanceY
                // With a 300 px threshold, moving 320 px right and 100 px down gives scrollX=-320
                // and scrollY=-100; 320 >= 300 and 320 > 200, so true is reported.
                if (!swiped && abs(scrollX) >= swipeThreshold && abs(scrollX) > abs(scrollY) * 2) {
                    swiped = true
                    onSlideHorizontal?.invoke(scrollX < 0)
                }
                return super.onScroll(e1, e2, distanceX, distanceY)
            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                // Every single tap anywhere in the layout dismisses the registered bubbles before
                // the tap callback runs.
                clearArrowBubbleTextViews()
                onTabUp?.invoke()
                if (!swiped && abs(scrollX) >= swipeThreshold && abs(scrollX) > abs(scrollY) * 2) {
                    onSlideHorizontal?.invoke(scrollX < 0)
                }
                return super.onSingleTapUp(e)
            }
        }
    )

    /**
     * Calls scheduleLayout on each view that callers added to arrowBubbleTextViews, then empties
     * the list so later clears skip those views.
     */
    fun clearArrowBubbleTextViews() {
        arrowBubbleTextViews.forEach { it.scheduleLayout() }
        arrowBubbleTextViews.clear()
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Every event reaches the detector before the children see it, so swipes are detected even
        // when a child consumes the touch; the detector's result doesn't change the return value.
        ev?.let { gestureDetector.onTouchEvent(it) }
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            touchStarted = true
        }
        return super.dispatchTouchEvent(ev)
    }
}
