/*
 * Draws an indeterminate spinner of twelve spokes around the centre of the drawable's bounds, each
 * spoke more opaque than the one before it. setRunning starts or stops a looping ValueAnimator
 * that steps an integer from 0 to 11. Each update stores that step and invalidates, and draw then
 * turns the whole ring by the step times 30 degrees. Size sets spoke thickness and length, while
 * colour and alpha feed the shared Paint. Nothing is painted while the drawable is not running.
 */
package unnamed

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.view.animation.LinearInterpolator

/**
 * A component for indeterminate progress.
 */
internal class CircularProgressDrawable(size: Int, color: Int) : Drawable() {

    /**
     * Spokes scale from this value by integer division, so a size below 12 gives a stroke width of
     * 0.
     */
    private var size: Int = 0
    private var color: Int = 0

    private var running: Boolean = false
    private var currentStep: Int = 0
    private var animator: ValueAnimator? = null
    /**
     * Kept apart from paint.alpha because drawSpokes overwrites that for every spoke and scales
     * each one by this value.
     */
    private var drawableAlpha: Int = 255

    private val paint = Paint()
    /**
     * The number of lines that are in the spokes.
     */
    private val stepCount: Int = 12

    /**
     * The degrees of rotation between each step
     */
    private val stepAngle: Int

    /**
     * Defines that [CircularProgressDrawable] should draw a new line.
     */
    private val animatorListener = ValueAnimator.AnimatorUpdateListener { valueAnimator ->
        currentStep = valueAnimator.animatedValue as Int
        invalidateSelf()
    }

    init {
        // Twelve steps give 30 degrees between neighbouring spokes.
        stepAngle = 360 / stepCount
        // color is still 0 when this runs, so paint.color is set to 0 until setColor just below
        // replaces it.
        initPaint()
        setSize(size)
        setColor(color)
    }

    /**
     * Draw 12 lines around a circle.
     */
    private fun drawSpokes(canvas: Canvas, rotation: Int) {
        // For example, size 48 gives a stroke of 4 and a spoke length of 8.
        val stroke = size / 12
        val length = size / 6

        paint.strokeWidth = stroke.toFloat()
        // The whole ring is rotated about the bounds centre, and the origin is then moved there so
        // that each later rotate pivots about the centre.
        canvas.rotate(rotation.toFloat(), (bounds.width() / 2).toFloat(), (bounds.height() / 2).toFloat())
        canvas.translate((bounds.width() / 2).toFloat(), (bounds.height() / 2).toFloat())

        for (i in 0 until stepCount) {
            canvas.rotate(stepAngle.toFloat())
            // Spoke i gets (i+1)/12 of drawableAlpha. At full alpha, spoke 0 is 21 and spoke 11 is
            // 255, which forms the fading tail.
            paint.alpha = ((i + 1) * 255f / stepCount * drawableAlpha / 255f).toInt()

            // Moves out to the rim less half a stroke so the round cap stays inside. For size 48
            // and stroke 4 this moves by -22.
            canvas.translate(0f, (-size / 2 + stroke / 2).toFloat())
            canvas.drawLine(0f, 0f, 0f, length.toFloat(), paint)
            // Returns the origin to the centre so the next rotate turns about it rather than about
            // the rim.
            canvas.translate(0f, (size / 2 - stroke / 2).toFloat())
        }
    }

    private fun initPaint() {
        paint.color = color
        paint.isAntiAlias = true
        paint.strokeCap = Paint.Cap.ROUND
    }

    override fun draw(canvas: Canvas) {
        if (!running) return

        // The saved state lets restoreToCount undo every rotate and translate made by drawSpokes,
        // so the caller's canvas matrix is left as it was.
        val saveCount = canvas.saveLayer(
            bounds.left.toFloat(),
            bounds.top.toFloat(),
            bounds.right.toFloat(),
            bounds.bottom.toFloat(),
            null,
            Canvas.ALL_SAVE_FLAG
        )

        // For example, step 5 turns the ring by 150 degrees.
        drawSpokes(canvas, currentStep * stepAngle)

        canvas.restoreToCount(saveCount)
    }

    fun setColor(color: Int) {
        this.color = color
        paint.color = color
        invalidateSelf()
    }

    fun setRunning(running: Boolean) {
        // Acts only on a change, so repeated calls with the same value neither restart nor rebuild
        // the animator.
        if (this.running != running) {
            if (running) {
                startAnimator()
            } else {
                stopAnimator()
            }
        }

        this.running = running
    }

    fun setSize(size: Int) {
        this.size = size
        invalidateSelf()
    }

    override fun setAlpha(alpha: Int) {
        drawableAlpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(filter: ColorFilter?) {
    }

    override fun getOpacity() = PixelFormat.TRANSLUCENT

    private fun startAnimator() {
        if (animator == null) {
            // Runs linearly from 0 to 11 over 600 ms and repeats forever, so each step lasts about
            // 50 ms.
            animator = ValueAnimator.ofInt(0, stepCount - 1)
            animator?.addUpdateListener(animatorListener)
            animator?.duration = 600
            animator?.repeatMode = ValueAnimator.RESTART
            animator?.repeatCount = ValueAnimator.INFINITE
            animator?.interpolator = LinearInterpolator()
            animator?.start()
        } else if (!animator!!.isStarted) {
            animator?.start()
        }
        invalidateSelf()
    }

    private fun stopAnimator() {
        if (animator != null) {
            animator?.removeUpdateListener(animatorListener)
            animator?.removeAllUpdateListeners()
            animator?.cancel()
            // Dropping the instance means the next start builds a fresh animator and attaches the
            // listener again.
            animator = null
        }
        invalidateSelf()
    }
}
