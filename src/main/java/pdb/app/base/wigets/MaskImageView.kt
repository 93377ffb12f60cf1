/*
 * Draws an overlay on top of the image after the image itself, either a flat maskColor or a
 * diagonal gradient from faint bg_02 to full bg_02. maskEnable switches the overlay off entirely.
 * The gradient shader depends on the view size, so the useGradientMask setter and onSizeChanged
 * both call updateGradientShader, and drawGradientMask only reads the stored shader.
 */
package pdb.app.base.wigets

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.graphics.ColorUtils

import pdb.app.base.R

import unnamed.DensityUtils
import unnamed.getColorCompat
import unnamed.lazyNone

@StabilityInferred(parameters = 0)
class MaskImageView @JvmOverloads constructor(context : Context, attrs : AttributeSet? = null, defStyleAttr : Int = -1) : AppCompatImageView(
    context,
    attrs,
    defStyleAttr
) {
    /**
     * The shader is built on each enable. If the size is still 0 then, onSizeChanged builds it
     * later.
     */
    var useGradientMask = false
        set(value) {
            val preVal = field
            field = value

            if (preVal != value) {
                // Rebuilt on every enable, because onSizeChanged rebuilds it only while the
                // gradient mask is on.
                if (value) {
                    updateGradientShader(width, height)
                }
                invalidate()
            }
        }
    private var gradientShader : Shader? = null

    var maskEnable = true

        set(value) {
            field = value
            // postInvalidate, unlike invalidate, may also be called off the UI thread.
            postInvalidate()
        }

    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * An alpha of 51 out of 255, about 20%, applied to the same bg_02 used as endColor.
     */
    private val startColor by lazyNone { ColorUtils.setAlphaComponent(context.getColorCompat(R.color.bg_02), 51) }

    private val endColor = context.getColorCompat(R.color.bg_02)

    var maskColor = context.getColorCompat(R.color.backtrans_20)
        set(value) {
            field = value
            invalidate()
        }

    fun updateGradientShader(width : Int, height : Int) {
        // 尺寸为0时不创建渐变
        if (width == 0 || height == 0) {
            return
        }

        // For a 750 px wide view, the gradient runs from x 160 at the top to x 448 at 91dp above
        // the bottom, and CLAMP keeps startColor before that line and endColor after it.
        val endY = height - DensityUtils.systemDpToPxF(91)

        gradientShader = LinearGradient(
            width * 80f / 375,
            0f,
            width * 224f / 375,
            endY,
            startColor,
            endColor,
            Shader.TileMode.CLAMP
        )
    }

    /**
     * 绘制渐变蒙版
     *
     * @param canvas 画布
     */
    fun drawGradientMask(canvas : Canvas) {
        maskPaint.shader = null
        // The paint's alpha, taken from endColor, scales the shader's output, and while no shader
        // exists the rect is filled with flat endColor.
        maskPaint.color = endColor
        maskPaint.shader = gradientShader
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), maskPaint)
    }

    override fun onDraw(canvas : Canvas) {
        super.onDraw(canvas)

        if (!maskEnable) return

        if (useGradientMask) {
            drawGradientMask(canvas)
        } else {
            canvas.drawColor(maskColor)
        }
    }

    override fun onSizeChanged(w : Int, h : Int, oldw : Int, oldh : Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (useGradientMask) {
            updateGradientShader(w, h)
        }
    }
}
