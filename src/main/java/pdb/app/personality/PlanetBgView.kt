/*
 * Draws a large circle, centered horizontally, whose center sits bottomOffset above the view's
 * bottom and whose top edge reaches topOffset, so mostly its upper arc shows. Nothing is drawn
 * until enablePlanetMode is true. The flag's setter gives the fill paint the window background
 * color and a wide bluish shadow. Each draw then paints the filled circle and, on top of it, the
 * same circle with a vertical gradient tint.
 */
package pdb.app.personality

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import pdb.app.base.R
import unnamed.dpToPx
import unnamed.dpToPxFloat
import unnamed.getColorCompat
import unnamed.withAlpha

class PlanetBgView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = -1
) : View(
    context,
    attributeSet,
    style,
) {
    private val bottomOffset = 50.dpToPx(context)
    /**
     * Zero until the first gradient build, so the first draw with a nonzero radius always creates
     * the shader.
     */
    private var cachedDiameter = 0F
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    var topOffset = 0F

    var enablePlanetMode = false
        set(value) {
            if (value != field) {
                // Paint setup runs whenever the flag changes, whether it is turned on or off.
                fillPaint.color = context.getColorCompat(R.color.window_bg)
                fillPaint.setShadowLayer(
                    146.dpToPxFloat(context),
                    0F, 0F,
                    Color.parseColor("#9BBAE8").withAlpha(0.5F)
                )

            }
            field = value
        }

    /**
     * Measured from the circle's center up to topOffset. For example, height 800px, bottomOffset
     * 150px and topOffset 100px give a radius of 550px.
     */
    private val bgRadius get() = height - bottomOffset - topOffset
    private val gradientPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    // Rebuilds the gradient overlay only when the circle size changes.
    private fun updateGradient() {
        // The cache is keyed only on the diameter, so a size change that keeps the radius reuses
        // the old shader.
        if (cachedDiameter != bgRadius * 2) {
            cachedDiameter = bgRadius * 2
            gradientPaint.color = fillPaint.color
            // The gradient runs from the circle's top edge down 2% of the diameter, which is 22px
            // for an 1100px diameter. CLAMP fills everything below that with the end color.
            gradientPaint.shader = LinearGradient(
                width * 0.5F,
                height - bottomOffset - bgRadius,
                width * 0.5F,
                height - bottomOffset - bgRadius + cachedDiameter * 0.02F,
                Color.parseColor("#B0B6D6").withAlpha(0.12F),
                Color.parseColor("#07080D").withAlpha(0.12F),
                Shader.TileMode.CLAMP,
            )
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (enablePlanetMode) {
            updateGradient()
            canvas.drawCircle(
                width * 0.5F,
                height - bottomOffset.toFloat(),
                bgRadius,
                fillPaint
            )
            // The gradient circle has the same center and radius as the fill, so it tints exactly
            // the filled area.
            canvas.drawCircle(
                width * 0.5F,
                height - bottomOffset.toFloat(),
                bgRadius,
                gradientPaint
            )

        }
    }
}
