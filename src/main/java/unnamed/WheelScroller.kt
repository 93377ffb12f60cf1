/*
 * Tracks a WheelView's vertical scroll position in pixels and turns touch drags, flings and
 * programmatic jumps into an offset and a selected item index. While dragging, touch moves feed
 * applyScrollDelta directly. On release, a fling or snap animation starts. continueScroll advances
 * that animation one step, requests another redraw while it runs, and snaps to the nearest item
 * once it stops. Every offset change recomputes the index, and the listener is called only when
 * the index differs.
 */
package unnamed

import android.content.Context
import android.view.MotionEvent
import android.view.VelocityTracker
import android.widget.Scroller
import pdb.app.base.wigets.wheelview.WheelView
import kotlin.math.abs

class WheelScroller(context: Context, private val mWheelView: WheelView) : Scroller(context) {

    private var onChangedListener: OnWheelChangedListener? = null
    private var velocityTracker: VelocityTracker? = null

    private var lastTouchY: Float = 0f
    /**
     * Pixel offset of the wheel, where item i sits at i * mItemHeight; in cyclic mode it can be
     * negative or run past the last item.
     */
    private var scrollOffset: Int = 0
    private var isAnimating: Boolean = false
    /**
     * -1 means no index has been reported yet, so the first valid index always differs and fires
     * the listener.
     */
    private var currentIndex: Int = -1


    fun continueScroll() {
        if (this.isAnimating) {
            // computeScrollOffset returns false once the animation has finished; currY minus
            // scrollOffset is the step still to apply.
            this.isAnimating = this.computeScrollOffset()
            this.applyScrollDelta(this.currY - this.scrollOffset)
            if (this.isAnimating) this.mWheelView.postInvalidate()
            else this.snapToItem()
        }
    }

    fun applyScrollDelta(delta: Int) {
        this.scrollOffset += delta
        if (!this.mWheelView.isCyclic()) {
            // Offset of the last item; for example, 10 items of 40 px give 360.
            val maxOffset = (this.mWheelView.itemSize - 1) * this.mWheelView.mItemHeight
            if (this.scrollOffset < 0) this.scrollOffset = 0
            else if (this.scrollOffset > maxOffset) this.scrollOffset = maxOffset
        }
        this.notifyIndexChanged()
    }

    /**
     * Example with height 40 and 5 items: offset 70 gives (70+20)/40 = 2; offset -70 gives
     * (-70-20)/40 = -2, and then -2 + 5 = 3.
     */
    fun getCurrentIndex(): Int {
        val allItemHeight = this.mWheelView.mItemHeight
        val allItemLength = this.mWheelView.itemSize
        if(allItemLength == 0)
            return -1
        // nearest item to the offset, wrapped into the item range
        var currentIndex = if(this.scrollOffset < 0){
            (this.scrollOffset - allItemHeight / 2) / allItemHeight
        } else{
            (this.scrollOffset + allItemHeight / 2) / allItemHeight
        } % allItemLength
        // Kotlin's % keeps the sign of the dividend, so a negative offset gives a negative index,
        // which is shifted into range here.
        if(currentIndex < 0)
            currentIndex += allItemLength
        return currentIndex
    }

    /**
     * Whole items scrolled, truncated toward zero; it is 0 when mItemHeight is 0 rather than
     * dividing by it.
     */
    val scrolledItemCount: Int
        get() = if (this.mWheelView.mItemHeight == 0) 0 else this.scrollOffset / this.mWheelView.mItemHeight

    /**
     * Keeps the offset's sign; for example, offset -50 with height 40 gives -10.
     */
    val scrollRemainder: Int
        get() = if (this.mWheelView.mItemHeight == 0) 0 else this.scrollOffset % this.mWheelView.mItemHeight

    fun getWheelChangedListener(): OnWheelChangedListener? {
        return this.onChangedListener
    }

    fun setOnWheelChangedListener(listener: OnWheelChangedListener?) {
        this.onChangedListener = listener
    }

    /**
     * Animates over 400 ms to an item boundary. With height 40, offset 95 has remainder 15, so it
     * scrolls -15 to 80; offset 110 has remainder 30, so it scrolls +10 to 120; offset -110 has
     * remainder -30, so it scrolls -10 to -120. A remainder of 0 starts nothing.
     */
    fun snapToItem() {
        val itemHeight = this.mWheelView.mItemHeight
        val offset     = this.scrollOffset

        val remainder = offset % itemHeight

        if (remainder > 0 && remainder < itemHeight / 2) {
            // less than half an item past: snap back
            this.isAnimating = true
            this.startScroll(0, offset, 0, -remainder, 400)
            this.mWheelView.invalidate()
        } else if (remainder >= itemHeight / 2) {
            // half an item or more past: snap to the next item
            this.isAnimating = true
            this.startScroll(0, offset, 0, itemHeight - remainder, 400)
            this.mWheelView.invalidate()
        } else if (remainder < 0 && remainder > -itemHeight / 2) {
            // less than half an item before: snap back
            this.isAnimating = true
            this.startScroll(0, offset, 0, -remainder, 400)
            this.mWheelView.invalidate()
        } else if (remainder <= -itemHeight / 2) {
            // half an item or more before: snap to the previous item
            this.isAnimating = true
            this.startScroll(0, offset, 0, -itemHeight - remainder, 400)
            this.mWheelView.invalidate()
        }
    }

    fun notifyIndexChanged() {
        val oldIndex = this.currentIndex
        val currentIndex = this.getCurrentIndex()
        if (oldIndex != currentIndex) {
            this.currentIndex = currentIndex
            if (this.onChangedListener != null) {
                this.onChangedListener!!.onWheelChanged(this.mWheelView, oldIndex, currentIndex)
            }
        }
    }

    fun onTouchEvent(event: MotionEvent): Boolean {
        // The tracker is obtained on the first event and recycled on UP or CANCEL, so each gesture
        // starts with a fresh one.
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain()
        }
        this.velocityTracker!!.addMovement(event)

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                this.lastTouchY = event.y
                this.isAnimating = false
                // A new touch stops any running fling or snap, so the finger takes over from the
                // current offset.
                this.forceFinished(true)
            }
            MotionEvent.ACTION_MOVE -> {
                run {
                    val deltaY = event.y - this.lastTouchY
                    val dyInt = deltaY.toInt()
                    if (dyInt != 0) {
                        // Negated so that dragging the finger down moves toward lower offsets,
                        // that is, earlier items.
                        this.applyScrollDelta(-dyInt)
                        this.mWheelView.invalidate()
                    }
                    // Only the integer part is consumed, so the fractional remainder carries into
                    // the next move event instead of being lost.
                    lastTouchY += dyInt
                }
            }
            MotionEvent.ACTION_UP -> {
                // Velocity is measured in pixels per second.
                this.velocityTracker!!.computeCurrentVelocity(1000)
                val velocity = this.velocityTracker!!.yVelocity
                if (abs(velocity) > 0) {
                    this.isAnimating = true
                    // The fling has no vertical bounds; clamping for a non-cyclic wheel happens in
                    // applyScrollDelta as continueScroll applies each step.
                    this.fling(
                        0,
                        this.scrollOffset,
                        0,
                        -velocity.toInt(),
                        0,
                        0,
                        Int.MIN_VALUE,
                        Int.MAX_VALUE
                    )
                    this.mWheelView.invalidate()
                } else {
                    // With zero velocity, the wheel settles directly on the nearest item.
                    this.snapToItem()
                }
                this.velocityTracker?.let {
                    it.recycle()
                    this.velocityTracker = null
                }
            }
            // Cancel only releases the tracker and starts no snap, so the offset can stay between
            // items.
            MotionEvent.ACTION_CANCEL -> {
                this.velocityTracker?.let {
                    it.recycle()
                    this.velocityTracker = null
                }
            }
        }
        // Every event is reported as consumed.
        return true
    }


    /**
     * currentIndex is cleared before notifying, so the listener sees (-1, 0) when items exist;
     * with no items the index stays -1 and nothing fires.
     */
    fun reset() {
        this.isAnimating = false
        this.scrollOffset = 0
        this.currentIndex = -1
        this.notifyIndexChanged()
        this.forceFinished(true)
    }

    /**
     * Target offset is index * mItemHeight with no wrapping. For example, index 3, height 40 and
     * offset 50 give a delta of 70. Only the immediate path passes through applyScrollDelta here
     * and so is clamped when the wheel is not cyclic.
     */
    fun scrollToItem(index: Int, animated: Boolean) {
        val targetOffset = index * this.mWheelView.mItemHeight
        val delta = targetOffset - this.scrollOffset
        if (delta != 0) {
            if (animated) {
                this.isAnimating = true
                this.startScroll(0, this.scrollOffset, 0, delta, 400)
                this.mWheelView.invalidate()
            } else {
                this.applyScrollDelta(delta)
                this.mWheelView.invalidate()
            }
        }
    }
}
