/*
 * Draws a twelve-bar spinner whose whole pattern jumps in 30 degree steps while a ValueAnimator
 * runs. Each animator value is snapped to a multiple of 30 in onAnimationUpdate, stored in
 * spinAngle and read by draw, which rebuilds the bar path only when the bounds size changes. start
 * registers this drawable as update listener and stop removes every listener, so the two are meant
 * to be called in pairs.
 */
package unnamed

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Rect
import android.graphics.drawable.Animatable
import kotlin.math.max

// Loading spinner made of twelve bars with fading alpha, rotated in 30 degree steps.
class SpinnerDrawable : BaseDrawable(), Animatable, ValueAnimator.AnimatorUpdateListener {

    /**
     * One bar pointing right from the centre, valid only for lastWidth by lastHeight.
     */
    private var path = Path()
    /**
     * Over 10 seconds the value climbs from 30 to 3600, about ten turns, at a steady rate since a
     * null interpolator means linear timing.
     */
    private var animator = ValueAnimator.ofInt(30, 3600)
    private var spinAngle = 0
    private var lastWidth: Int = 0
    private var lastHeight: Int = 0

    init {
        animator.apply {
            duration = 10000
            interpolator = null
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
        }
    }

    override fun draw(canvas: Canvas) {
        val bounds = bounds
        val width = bounds.width()
        val height = bounds.height()
        // One twenty-second of the width, at least 1; width 44 gives radius 2, a bar from x 34 to
        // 42, and round ends reaching 32 and 44.
        val radius = max(1f, width / 22f)
        if (lastWidth != width || lastHeight != height) {
            path.reset()
            path.addCircle(width - radius, height / 2f, radius, Path.Direction.CW)
            path.addRect(
                width - radius * 5,
                height / 2f - radius,
                width - radius,
                height / 2f + radius,
                Path.Direction.CW
            )
            path.addCircle(width - radius * 5, height / 2f, radius, Path.Direction.CW)
            lastWidth = width
            lastHeight = height
        }

        canvas.save()
        canvas.rotate(spinAngle.toFloat(), width / 2f, height / 2f)
        for (i in 0..11) {
            // Alpha rises by 17 per bar from 68, so bars further clockwise are more opaque.
            paint.alpha = 17 * (i + 4)
            // Rotations accumulate on the canvas, so bar i lands (i + 1) times 30 degrees past
            // spinAngle.
            canvas.rotate(30f, width / 2f, height / 2f)
            canvas.drawPath(path, paint)
        }
        // Undoes the cumulative rotations so later drawing on the canvas is not turned.
        canvas.restore()
    }

    override fun isRunning(): Boolean {
        return animator.isRunning
    }

    /**
     * Integer division drops the remainder, so 47 becomes 30 and 3599 becomes 3570.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Snap the angle to whole 30 degree steps
        spinAngle = animation.animatedValue as Int / 30 * 30
        invalidateSelf()
    }

    /**
     * The isRunning guard keeps the listener from being added twice.
     */
    override fun start() {
        if (!animator.isRunning) {
            animator.addUpdateListener(this)
            animator.start()
        }
    }

    /**
     * Listeners are removed before cancel, so the cancelled animator sends no further callbacks to
     * this drawable.
     */
    override fun stop() {
        if (animator.isRunning) {
            animator.removeAllListeners()
            animator.removeAllUpdateListeners()
            animator.cancel()
        }
    }
}
