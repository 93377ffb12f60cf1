/*
 * Turns raw MotionEvents into drag, fling and scale callbacks on a GestureListener. Each event
 * goes first to an Android ScaleGestureDetector for pinch scaling and then to handleTouch.
 * handleTouch tracks one active pointer, reports drags once movement passes the touch slop, and on
 * lift reports a fling if the VelocityTracker measured enough speed. The last position, the active
 * pointer ID and index, and the tracker persist between calls, so events must arrive in order,
 * starting with ACTION_DOWN.
 */
package unnamed

import android.content.Context
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.VelocityTracker
import android.view.ViewConfiguration
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * Detects gestures. Gestures include dragging, flinging and scaling.
 * The detector will dispatch events to a [GestureListener].
 *
 * 手势包括拖动，滑动和缩放。检测器会分发事件到 [GestureListener].
 *
 */
class TouchGestureDetector(context: Context, private val listener: GestureListener) {
    /**
     * The platform's minimum fling speed in pixels per second, compared on ACTION_UP against the
     * larger of the two velocity components.
     */
    private val minimumFlingVelocity: Float
    /**
     * The distance in pixels a pointer must move from its recorded position before dragging
     * starts.
     */
    private val touchSlop: Float
    private val scaleDetector: ScaleGestureDetector
    /**
     * Obtained on ACTION_DOWN, then recycled and set to null on ACTION_UP or ACTION_CANCEL.
     */
    var velocityTracker: VelocityTracker? = null
    private var isDragging = false
    var lastX = 0f
    var lastY = 0f
    var activePointerId = INVALID_POINTER_ID
    /**
     * The index of activePointerId, recomputed at the end of handleTouch. getActiveX and
     * getActiveY read it while handling the next event.
     */
    var activePointerIndex = 0

    init {
        val config = ViewConfiguration.get(context)
        minimumFlingVelocity = config.scaledMinimumFlingVelocity.toFloat()
        touchSlop = config.scaledTouchSlop.toFloat()
        scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.OnScaleGestureListener{
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                val scaleFactor = detector.scaleFactor
                // Rejecting a NaN or infinite factor reports the event as unhandled, so the
                // detector keeps accumulating span changes into the next factor.
                if (scaleFactor.isNaN() || scaleFactor.isInfinite()) {
                    return false
                }

                if (scaleFactor >= 0) {
                    listener.onScale(scaleFactor,
                            detector.focusX,
                            detector.focusY)
                }
                // Returning true marks the step as consumed, so the next factor is relative to
                // this span.
                return true
            }

            // Returning true is needed for the detector to go on delivering onScale for this
            // gesture.
            override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
                return true
            }

            override fun onScaleEnd(detector: ScaleGestureDetector) {
                // do nothing
            }

        })
    }

    /**
     * 触摸过程中手指事件，这个是开的触摸到移开完后
     * @return Returns true if the event was handled, or false if it was
     * definitely not
     */
    fun onTouchEvent(ev: MotionEvent): Boolean {
        // An IllegalArgumentException from the pointer lookups is swallowed, and the event is
        // still reported as handled.
        try {
            scaleDetector.onTouchEvent(ev)
            return handleTouch(ev)
        } catch (e: IllegalArgumentException) {
        }
        return true
    }
    

    private fun handleTouch(event: MotionEvent) :Boolean {
        
        // Masking removes the pointer-index bits, so ACTION_POINTER_UP matches whichever pointer
        // is lifted.
        val action = event.action and MotionEvent.ACTION_MASK
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                activePointerId = event.getPointerId(0)
                velocityTracker = VelocityTracker.obtain()
                if (velocityTracker != null) {
                    velocityTracker!!.addMovement(event)
                }
                lastX = getActiveX(event)
                lastY = getActiveY(event)
                isDragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val x = getActiveX(event)
                val y = getActiveY(event)
                val dx = x - lastX
                val dy = y - lastY

                if (!isDragging) {
                    // The distance is measured from the last recorded position. For example, dx=6
                    // and dy=8 give 10, which starts a drag when the touch slop is 10 or less.
                    // Once true, the flag stays true until the next ACTION_DOWN.
                    isDragging = sqrt((dx * dx + dy * dy).toDouble()) >= touchSlop
                }

                if (isDragging) {
                    listener.onDrag(dx, dy)
                    // lastX and lastY change only while dragging. Before the slop is passed, the
                    // delta grows from the down position; after that, each onDrag gets the delta
                    // since the previous move.
                    lastX = x
                    lastY = y

                    if (velocityTracker != null) {
                        velocityTracker!!.addMovement(event)
                    }
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                activePointerId = INVALID_POINTER_ID
                // Recycle Velocity Tracker
                if (velocityTracker != null) {
                    velocityTracker!!.recycle()
                    velocityTracker = null
                }
            }
            MotionEvent.ACTION_UP -> {
                activePointerId = INVALID_POINTER_ID
                // A fling is considered only if a drag had started.
                if (isDragging) {
                    if (null != velocityTracker) {
                        lastX = getActiveX(event)
                        lastY = getActiveY(event)

                        // Compute velocity in pixels per second
                        velocityTracker!!.addMovement(event)
                        // A unit of 1000 makes the velocities pixels per second.
                        velocityTracker!!.computeCurrentVelocity(1000)

                        val vX = velocityTracker!!.getXVelocity()
                        val vY = velocityTracker!!.getYVelocity()

                        // If the velocity is greater than minVelocity, call
                        // listener
                        if (Math.max(abs(vX), abs(vY)) >= minimumFlingVelocity) {
                            // The velocities are negated. For example, a finger moving right at
                            // 800 px/s gives vX=800, and the listener receives -800.
                            listener.onFling(lastX, lastY, -vX, -vY)
                        }
                    }
                }

                // Recycle Velocity Tracker
                velocityTracker?.recycle()
                velocityTracker = null

            }

            MotionEvent.ACTION_POINTER_UP -> {
                val pointerIndex = event.getActionIndex()
                val pointerId = event.getPointerId(pointerIndex)

                // When the active pointer lifts, control passes between the first two pointers:
                // index 0 hands over to index 1, and any other index hands over to index 0.
                // Resetting lastX and lastY avoids a jump in the next drag delta.
                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    val newPointerIndex = if (pointerIndex == 0) 1 else 0
                    activePointerId = event.getPointerId(newPointerIndex)
                    lastX = event.getX(newPointerIndex)
                    lastY = event.getY(newPointerIndex)
                }
            }
        }

        // When no pointer is active, pointer ID 0 is used. findPointerIndex returns -1 when that
        // ID is absent from this event.
        activePointerIndex = event.findPointerIndex(
                if (activePointerId != INVALID_POINTER_ID) activePointerId else 0)
        return true
    }

    /**
     * Any exception from the indexed lookup falls back to the first pointer's X.
     */
    fun getActiveX(ev: MotionEvent): Float {
        try {

            return ev.getX(activePointerIndex)

        } catch (e: Exception) {
            return ev.getX()
        }

    }

    fun getActiveY(ev: MotionEvent): Float {
        return try {
            ev.getY(activePointerIndex)
        } catch (e: Exception) {
            ev.getY()
        }

    }

    fun isDragging(): Boolean {
        return isDragging
    }

    /**
     * 返回是否量两点间距离有变化
     */
    fun isScaleInProgress(): Boolean {
        // True while the scale detector is tracking a multi-finger span gesture.
        return this.scaleDetector.isInProgress
    }

    companion object {
        const val INVALID_POINTER_ID = -1
    }
}
