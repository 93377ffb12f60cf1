package unnamed

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.View

/**
 * A rounded rectangle of [fillColor] with corner [radius], optionally with a soft shadow.
 */
class RoundShadowDrawable(
    fillColor: Int,
    private val radius: Float,
) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = fillColor }
    private val rect = RectF()
    private var inset = 0f

    /**
     * Draws a shadow of [shadowColor] blurred by [shadowRadius] and moved by ([dx], [dy]). The
     * shadow needs software drawing, so [host] is switched to a software layer.
     */
    fun setShadow(shadowRadius: Float, dx: Float, dy: Float, shadowColor: Int, host: View) {
        paint.setShadowLayer(shadowRadius, dx, dy, shadowColor)
        inset = shadowRadius
        host.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        rect.set(bounds)
        rect.inset(inset, inset)
        canvas.drawRoundRect(rect, radius, radius, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
