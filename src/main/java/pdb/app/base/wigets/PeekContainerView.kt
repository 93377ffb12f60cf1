/*
 * A FrameLayout that the user can drag vertically by touching inside its top peek strip, and that
 * setExpend animates between its resting position and near the top of the screen.
 * dispatchTouchEvent records positions on each gesture and sets dragging for touches that start
 * above peekHeight. While dragging, it moves translationY and reports the event as consumed even
 * if no child took it. Expand and collapse run an ObjectAnimator on translationY and report
 * progress to coordinateListener as a fraction, where 1 means expanded.
 */
package pdb.app.base.wigets

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

import pdb.app.base.R

import unnamed.dpToPx

class PeekContainerView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = -1
) : FrameLayout(
    context,
    attributeSet,
    style
) {

    /**
     * Target state of the last setExpend call. Toggling it starts the matching animation.
     */
    private var expanded = false

    private var touchDownTime = SystemClock.uptimeMillis()

    private var downX = 0f

    private var downY = 0f

    private var dragging = false

    /**
     * Reference point for drag distance. It is set on touch down and reset to the latest position
     * when the delayed long-press runnable runs.
     */
    private var pressX = 0f

    private var pressY = 0f

    private var lastX = 0f

    private var lastY = 0f

    /**
     * Stays 0 when the view is created without attributes. In that case no touch begins a drag,
     * because ev.y < 0 is false for touches inside the view.
     */
    private var peekHeight: Int = 0

    /**
     * Space left above the view when it is fully expanded.
     */
    var topRemainSpace: Int = 0

    private var runningAnimator: Animator? = null

    /**
     * Receives the animation progress, from 0 collapsed to 1 expanded, on every animation frame.
     */
    var coordinateListener: ((Float) -> Unit)? = null

    init {
        if (attributeSet != null) {
            context.obtainStyledAttributes(
                attributeSet,
                R.styleable.PeekContainerView
            )
                .apply {
                    peekHeight = getDimensionPixelSize(
                        R.styleable.PeekContainerView_peek_height, 61.dpToPx(context)
                    )
                    topRemainSpace = getDimensionPixelSize(
                        R.styleable.PeekContainerView_peek_top_remain_space,
                        48.dpToPx(context)
                    )
                    recycle()
                }
        }
    }

    /**
     * Posted 100 ms after a down inside the peek strip. It moves the drag reference to the
     * finger's latest position.
     */
    private val longPressRunnable = Runnable {
        markLongPress()
    }

    private fun markLongPress() {
        dragging = true
        pressX = lastX
        pressY = lastY
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                lastX = downX
                lastY = downY
                pressX = downX
                pressY = downY
                touchDownTime = SystemClock.uptimeMillis()
                // only touches starting inside the peek area are handled
                dragging = ev.y < peekHeight
                // handler is the view's attached handler. The runnable runs on the UI thread after
                // the delay.
                if (dragging) {
                    handler.postDelayed(
                        longPressRunnable,
                        100
                    )
                }
            }

            MotionEvent.ACTION_MOVE -> {
                lastX = ev.x
                lastY = ev.y
                // Each move adds the distance from pressY to translationY. pressY only changes on
                // down or in markLongPress, so the offset adds up over successive move events.
                if (dragging) {
                    val deltaLength = ev.y - pressY
                    translationY += deltaLength
                }
            }

            MotionEvent.ACTION_UP -> {
                dragging = false
            }

            MotionEvent.ACTION_CANCEL -> {
                dragging = false
            }
        }
        // Child views receive touch events through super; the result tells the parent whether
        // this view or a child consumed the event.
        val handledByChildren = super.dispatchTouchEvent(ev)
        // While dragging, the event counts as consumed, so the parent keeps sending the rest of
        // the gesture here.
        return dragging || handledByChildren
    }

    /**
     * Does nothing when the state is unchanged. Otherwise it cancels any animation still running,
     * so the new one starts from the current translationY.
     */
    fun setExpend(value: Boolean) {
        if (expanded != value) {
            expanded = value
            runningAnimator?.cancel()
            if (expanded) {
                animateExpand()
            } else {
                animateCollapse()
            }
        }
    }

    private fun animateExpand() {
        val onScreenY = translationY
        // The target places the view topRemainSpace below the top of the screen. For example, with
        // a screen height of 2000 and topRemainSpace 144, the target is -1856.
        runningAnimator = ObjectAnimator.ofFloat(
            this,
            FrameLayout.TRANSLATION_Y,
            onScreenY,
            -context.resources.displayMetrics.heightPixels + topRemainSpace.toFloat()
        ).apply {
            duration = 300
            addUpdateListener {
                coordinateListener?.invoke(it.animatedFraction)
            }
            start()
        }
    }

    private fun animateCollapse() {
        val onScreenY = translationY
        runningAnimator = ObjectAnimator.ofFloat(
            this,
            FrameLayout.TRANSLATION_Y,
            onScreenY,
            0f
        ).apply {
            duration = 300
            addUpdateListener {
                // The fraction is reversed so the listener sees values fall from 1 to 0 as the
                // view collapses.
                coordinateListener?.invoke(1 - it.animatedFraction)
            }
            start()
        }
    }
}
