package unnamed

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF

/**
 * The rounded rectangle that RoundedGradientDrawable fills. Corner radii (x, y) apply only to the
 * corners whose bit is set in the corner flag: 1 top-left, 2 top-right, 4 bottom-right,
 * 8 bottom-left. A border width set through setRadius turns the fill into a ring of that width
 * whose inner edge has its own radius; shadow room set through setShadow keeps the shape inside
 * the bounds by the blur radius plus the offset on each side.
 */
class CornerShape {

    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

    private var radiusX = 0f
    private var radiusY = 0f
    private var cornerFlag = 0

    private var borderWidth = 0
    private var innerRadius = 0f

    private var padLeft = 0f
    private var padTop = 0f
    private var padRight = 0f
    private var padBottom = 0f

    private var width = 0
    private var height = 0

    private val path = Path()

    fun setCorners(radiusX: Float, radiusY: Float, flag: Int) {
        this.radiusX = radiusX
        this.radiusY = radiusY
        this.cornerFlag = flag
    }

    fun setRadius(borderWidth: Int, innerRadius: Float) {
        this.borderWidth = borderWidth
        this.innerRadius = innerRadius
    }

    fun setShadow(radius: Float, dx: Float, dy: Float) {
        padLeft = radius - minOf(dx, 0f)
        padTop = radius - minOf(dy, 0f)
        padRight = radius + maxOf(dx, 0f)
        padBottom = radius + maxOf(dy, 0f)
    }

    fun setSize(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    private fun outerRect() = RectF(padLeft, padTop, width - padRight, height - padBottom)

    private fun radii(flag: Int, rx: Float, ry: Float): FloatArray {
        val out = FloatArray(8)
        // Path.addRoundRect takes the corners clockwise from top-left.
        for ((index, bit) in intArrayOf(1, 2, 4, 8).withIndex()) {
            if (flag and bit != 0) {
                out[index * 2] = rx
                out[index * 2 + 1] = ry
            }
        }
        return out
    }

    /** Fills the whole shape; a bordered shape is drawn by drawInner instead. */
    fun drawBackground(canvas: Canvas) {
        if (borderWidth > 0 || width <= 0 || height <= 0) return
        path.reset()
        path.addRoundRect(outerRect(), radii(cornerFlag, radiusX, radiusY), Path.Direction.CW)
        canvas.drawPath(path, paint)
    }

    /** Draws the border ring: the shape less its inside, inset by the border width. */
    fun drawInner(canvas: Canvas) {
        if (borderWidth <= 0 || width <= 0 || height <= 0) return
        val outer = outerRect()
        val inner = RectF(outer).apply { inset(borderWidth.toFloat(), borderWidth.toFloat()) }
        path.reset()
        path.fillType = Path.FillType.EVEN_ODD
        path.addRoundRect(outer, radii(cornerFlag, radiusX, radiusY), Path.Direction.CW)
        path.addRoundRect(inner, radii(cornerFlag, innerRadius, innerRadius), Path.Direction.CW)
        canvas.drawPath(path, paint)
        path.fillType = Path.FillType.WINDING
    }
}
