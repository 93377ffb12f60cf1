package unnamed

import android.graphics.Canvas
import android.graphics.RectF
import android.view.View

/**
 * A rounded rectangle of [fillColor] with corner [radius], optionally with a soft shadow.
 */
class RoundShadowDrawable(
    fillColor: Int,
    private val radius: Float,
) : BaseDrawable() {

    private val rect = RectF()
    private var inset = 0f

    init {
        paint.color = fillColor
    }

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
}
