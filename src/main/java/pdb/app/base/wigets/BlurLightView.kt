/*
 * Draws one filled circle at the view's centre, with the colour and radius from setGlow and
 * optionally a blurred edge, and draws nothing while disabled.
 */
package pdb.app.base.wigets

import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class BlurLightView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, style: Int = -1
) : View(context, attributeSet, style) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var radius = 0f

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (isEnabled) {
            canvas.drawCircle(
                canvas.width / 2f, canvas.height / 2f, radius, paint
            )
        }
    }

    /**
     * This only updates the paint and radius without invalidating, so the new glow shows on the
     * next draw. blurRadius is used only when blur is true.
     */
    fun setGlow(color: Int, blurRadius: Float, glowRadius: Float, blur: Boolean) {
        paint.color = color
        if (blur) {
            paint.maskFilter = BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL)
        }
        radius = glowRadius
    }
}
