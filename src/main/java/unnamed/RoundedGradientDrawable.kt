/*
 * Rounded-shape Drawable whose geometry and painting are handled by a CornerShape, and whose
 * color, alpha, filter, tint and shader setters all write to that shape's Paint. draw layers a
 * background fill, an optional inner pass and an optional stroke outline, in that order. The
 * gradient setters record their inputs in private fields, so onBoundsChange can rebuild the shader
 * for the new size before resizing the shape. The shadow helpers put a shadow layer on the paint
 * and can pad a host view to leave room for it.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import kotlin.math.max

class RoundedGradientDrawable : Drawable {
    /**
     * These fields hold the last gradient request, which is replayed on resize. An orientation of
     * 0 or more selects the angle form. An orientation of -1, with both fractions in 0..1, selects
     * the fraction form. hasGradient stays false until one of the gradient setters runs.
     */
    private var startFraction: Float = 0f
    private var endFraction: Float = 0f
    private var orientation: Int = 0
    private var startColor: Int = 0
    private var endColor: Int = 0
    private var hasGradient: Boolean = false

    /**
     * center defaults to left, and CornerFlag.ALL supplies the corner mask. shape is already set
     * here, because property initializers run before a secondary constructor's body.
     */
    constructor(left: Float, center: Float = left,
                cornerFlag: CornerFlag = CornerFlag.ALL) : super() {
        shape.setCorners(left, center, cornerFlag.flag)
    }

    constructor(color: Int, left: Float, center: Float = left,
                cornerFlag: CornerFlag = CornerFlag.ALL) : super() {
        shape.setCorners(left, center, cornerFlag.flag)
        paint.color = color
    }

    /**
     * Takes the corner mask as a raw Int instead of a CornerFlag, and has no defaults.
     */
    constructor(color: Int, left: Float, center: Float, flag: Int) : super() {
        shape.setCorners(left, center, flag)
        paint.color = color
    }

    private val shape: CornerShape = CornerShape()

    val paint: Paint get() = shape.paint

    fun setPaintColor(color: Int) {
        paint.color = color
    }

    fun setCornerRadius(corner: Int, radius: Float) {
        shape.setRadius(corner, radius)
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        // A paint color of 0 skips the background pass, shader included.
        if (paint.color != 0) {
            shape.drawBackground(canvas)
        }
        if (innerEnabled) {
            shape.drawInner(canvas)
        }
        // The outline is drawn last, so it sits over the background and inner passes; a null
        // strokePaint means no outline.
        strokePaint?.let { shape.drawOutline(canvas, it) }
    }

    private var strokePaint: Paint? = null

    /** A [width]-wide [color] line along the shape's edge, drawn over the background. */
    fun setLayerStroke(color: Int, width: Float) {
        // Each call builds a fresh anti-aliased stroke paint and leaves the fill paint untouched.
        strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            this.color = color
            strokeWidth = width
        }
        invalidateSelf()
    }

    /**
     * Only applyShadow records these values; calling applyShadowLayer alone leaves them unchanged.
     */
    var shadowRadius = 0f
    var shadowDx = 0f
    var shadowDy = 0f

    /**
     * When false, draw skips the inner pass.
     */
    var innerEnabled: Boolean = true

    fun applyShadowLayer(radius: Float, dx: Float, dy: Float, color: Int) {
        paint.setShadowLayer(radius, dx, dy, color)
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    fun applyShadow(radius: Float, dx: Float, dy: Float, color: Int,
                hostView: View? = null, equalSize: Boolean = true) {
        // Example: radius 4, dx 2, dy -3 gives pad 6. The host padding then becomes left 6, top 9,
        // right 8, bottom 6, so the side the shadow is offset toward gets the extra space.
        val pad = (radius + max(dx, dy)).toInt()
        // With equalSize, corner index 0 gets radius 2 * pad (12 in the example above); otherwise
        // the offsets are passed to the shape.
        if (equalSize) {
            setCornerRadius(0, 2f * pad)
        } else {
            shape.setShadow(radius, dx, dy)
        }
        shadowDx = dx
        shadowDy = dy
        shadowRadius = radius
        applyShadowLayer(radius,dx,dy,color)
        hostView?.setPadding(
                (pad + if (dx > 0) 0 else -dx.toInt()),
                (pad + if (dy > 0) 0 else -dy.toInt()),
                (pad + if (dx > 0) dx.toInt() else 0),
                (pad + if (dy > 0) dy.toInt() else 0))
        invalidateSelf()
    }

    /**
     * Setting orientation to -1 makes onBoundsChange replay this fraction form.
     */
    fun applyFractionGradient(start: Float, end: Float, startColor: Int, endColor: Int) {
        hasGradient = true
        orientation = -1
        startFraction = start
        endFraction = end
        this.startColor = startColor
        this.endColor = endColor
        // The gradient runs from x = width*start at the top to x = width*end at bounds.bottom. For
        // example, width 200, start 0.25 and end 0.75 give (50, 0) to (150, bottom). While the
        // bounds are still empty the width is 0, and onBoundsChange rebuilds the shader later.
        val sx = bounds.width() * start
        val ex = bounds.width() * end
        val ey = bounds.bottom.toFloat()
        val sy = 0f
        val gradient = LinearGradient(sx, sy, ex, ey, startColor, endColor, Shader.TileMode.CLAMP)
        paint.shader = gradient
    }

    fun applyOrientationGradient(orientation: Int, startColor: Int, endColor: Int) {
        hasGradient = true
        // Fractions of -1 fail the 0..1 check, so onBoundsChange replays the angle form. A
        // negative angle matches neither branch there.
        startFraction = -1f
        endFraction = -1f
        this.orientation = orientation
        this.startColor = startColor
        this.endColor = endColor
        applyOrientation(orientation, startColor, endColor)
    }

    // orientation is an angle in degrees
    fun applyOrientation(orientation: Int, startColor: Int, endColor: Int) {

        // Only the eight multiples of 45 from 0 to 315 map to a direction, counted
        // counter-clockwise from left-to-right. Any other angle becomes null and falls through to
        // top-to-bottom. A direct call records nothing, so it is not replayed on resize.
        val mode = when (orientation) {
            0 -> GradientDrawable.Orientation.LEFT_RIGHT
            45 -> GradientDrawable.Orientation.BL_TR
            90 -> GradientDrawable.Orientation.BOTTOM_TOP
            135 -> GradientDrawable.Orientation.BR_TL
            180 -> GradientDrawable.Orientation.RIGHT_LEFT
            225 -> GradientDrawable.Orientation.TR_BL
            270 -> GradientDrawable.Orientation.TOP_BOTTOM
            315 -> GradientDrawable.Orientation.TL_BR
            else -> null
        }

        var sx = 0f
        var sy = 0f
        var ex = 0f
        var ey = 0f

        // Endpoints use 0 and bounds.right/bottom as corners. For example, 45 (BL_TR) runs from
        // (0, bottom) to (right, 0).
        when (mode) {
            GradientDrawable.Orientation.TOP_BOTTOM -> ey = bounds.bottom.toFloat()
            GradientDrawable.Orientation.TR_BL -> {
                sx = bounds.right.toFloat()
                ey = bounds.bottom.toFloat()
            }
            GradientDrawable.Orientation.RIGHT_LEFT -> sx = bounds.right.toFloat()
            GradientDrawable.Orientation.BR_TL -> {
                sx = bounds.right.toFloat()
                sy = bounds.bottom.toFloat()
            }
            GradientDrawable.Orientation.BOTTOM_TOP -> sy = bounds.bottom.toFloat()
            GradientDrawable.Orientation.BL_TR -> {
                sy = bounds.bottom.toFloat()
                ex = bounds.right.toFloat()
            }
            GradientDrawable.Orientation.LEFT_RIGHT -> ex = bounds.right.toFloat()
            GradientDrawable.Orientation.TL_BR -> {
                ex = bounds.right.toFloat()
                ey = bounds.bottom.toFloat()
            }
            else -> ey = bounds.bottom.toFloat()
        }
        val gradient = LinearGradient(sx, sy, ex, ey, startColor, endColor, Shader.TileMode.CLAMP)
        paint.shader = gradient
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        if (hasGradient) {
            // orientation starts at 0, but the hasGradient guard means no shader is built until a
            // gradient setter has run.
            if (orientation >= 0) {
                applyOrientationGradient(orientation, startColor, endColor)
            } else if (startFraction in 0f..1f && endFraction in 0f..1f) {
                applyFractionGradient(startFraction, endFraction, startColor, endColor)
            }
        }
        shape.setSize(bounds.width(), bounds.height())
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        // Changes only the fill paint's alpha; the stroke paint keeps its own.
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    override fun setTint(tintColor: Int) {
        // Replaces the paint color outright, alpha included, rather than blending. A tint of 0
        // therefore also hides the background in draw.
        paint.color = tintColor
        invalidateSelf()
    }


}
