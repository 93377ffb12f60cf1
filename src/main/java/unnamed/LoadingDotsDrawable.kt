/*
 * Draws three fixed-size dots whose opacity pulses in a staggered wave, redrawing on every frame
 * by invalidating itself after each draw. Each dot's alpha is computed from the wall clock, so the
 * animation needs no animator or stored progress.
 */
package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import kotlin.math.absoluteValue
import kotlin.math.sin
import pdb.app.base.R

class LoadingDotsDrawable(context: Context) : Drawable() {

    companion object {
        private const val DOT_COUNT = 3
        private const val PHASE_DURATION_MS = 500L
        private const val PHASE_OFFSET_MS = 166L
        private const val CYCLE_DURATION_MS = 800L
    }

    private val paint = Paint().apply {
        color = context.getColorCompat(R.color.gray_04)
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    private val dotSpacing: Float = DensityUtils.dpToPxFloat(3, context)
    private val dotDiameter: Float = DensityUtils.dpToPxFloat(5, context)
    private val dotRadius: Float = dotDiameter / 2f

    private val width: Int = DensityUtils.dpToPxInt(24, context)
    private val height: Int = DensityUtils.dpToPxInt(5, context)

    private var animating = true

    fun setDotColor(@ColorInt color: Int) {
        paint.color = color
        invalidateSelf()
    }

    // Each dot pulses during the first part of the cycle, staggered by its index
    private fun alphaFor(dotIndex: Int): Int {
        val time = System.currentTimeMillis()
        // Offsets are 498, 332 and 166 ms for dots 0 to 2, so each dot runs 166 ms ahead of the
        // next and the pulse travels left to right.
        val offset = (DOT_COUNT - dotIndex) * PHASE_OFFSET_MS
        val phase = (time + offset) % CYCLE_DURATION_MS
        // Past 500 ms of the 800 ms cycle the dot rests at half opacity; at phase 250 the sine
        // peaks, giving alpha 255, while rest gives 127.
        val normalized = if (phase > PHASE_DURATION_MS) {
            0f
        } else {
            sin(Math.PI * phase / PHASE_DURATION_MS).toFloat()
        }
        val clamped = (0.5f + 0.5f * normalized.absoluteValue)
        return (clamped * 255).toInt()
    }

    private fun dotCenterX(index: Int): Float {
        // Centers fall 8 dp apart at 2.5, 10.5 and 18.5 dp, so the last dot ends at 21 dp inside
        // the 24 dp width.
        return index * dotDiameter + index * dotSpacing + dotRadius
    }

    override fun draw(canvas: Canvas) {
        if (!animating) return

        for (i in 0 until DOT_COUNT) {
            paint.alpha = alphaFor(i)
            canvas.drawCircle(dotCenterX(i), dotRadius, dotRadius, paint)
        }

        invalidateSelf()
    }

    override fun setAlpha(alpha: Int) {}
    override fun setColorFilter(colorFilter: ColorFilter?) {}
    override fun getOpacity(): Int = PixelFormat.UNKNOWN

    override fun getIntrinsicWidth(): Int = width
    override fun getIntrinsicHeight(): Int = height
}
