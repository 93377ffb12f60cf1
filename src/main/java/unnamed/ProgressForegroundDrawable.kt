/*
 * Draws a spinning 270° arc centered in its bounds. An endless animator, started and cancelled by
 * setRunning, turns the arc, and draw paints nothing while the animator is stopped.
 */
package unnamed

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt

/** A spinning arc of [size] px drawn centered over a view while a request runs. */
class ProgressForegroundDrawable(private val size: Int, @ColorInt color: Int) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // The stroke is a twelfth of size, so a size of 48 gives a 4 px stroke.
        strokeWidth = size / 12f
        strokeCap = Paint.Cap.ROUND
        this.color = color
    }
    private var angle = 0f
    private val animator = ValueAnimator.ofFloat(0f, 360f).apply {
        duration = 900
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener {
            // Each frame stores the new start angle and asks for a redraw, so one full turn takes
            // 900 ms.
            angle = it.animatedValue as Float
            invalidateSelf()
        }
    }

    fun setRunning(running: Boolean) {
        if (running) animator.start() else animator.cancel()
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        if (!animator.isRunning) return
        val cx = bounds.exactCenterX()
        val cy = bounds.exactCenterY()
        // The full stroke width is taken off the radius so the outer half of the stroke stays
        // within size. With size 48 and stroke 4, r is 20, and the arc reaches out to 22 of the 24
        // px half-size.
        val r = size / 2f - paint.strokeWidth
        canvas.drawArc(RectF(cx - r, cy - r, cx + r, cy + r), angle, 270f, false, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
