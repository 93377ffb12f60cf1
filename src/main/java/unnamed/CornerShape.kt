package unnamed

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF

/**
 * The rounded rectangle RoundedGradientDrawable paints: per-corner radii (top-left, top-right,
 * bottom-right, bottom-left), an optional shadow inset, and the size of the drawable's bounds.
 */
class CornerShape {

    val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val radiiX = FloatArray(4)
    private val radiiY = FloatArray(4)
    private val rect = RectF()
    private val path = Path()
    private var width = 0
    private var height = 0
    private var shadowRadius = 0f
    private var shadowDx = 0f
    private var shadowDy = 0f

    /** Rounds the corners whose bit (1 shl index) is set in [flag] by [rx] and [ry]. */
    fun setCorners(rx: Float, ry: Float, flag: Int) {
        for (i in 0 until 4) {
            val on = flag and (1 shl i) != 0
            radiiX[i] = if (on) rx else 0f
            radiiY[i] = if (on) ry else 0f
        }
        update()
    }

    fun setRadius(corner: Int, radius: Float) {
        radiiX[corner] = radius
        radiiY[corner] = radius
        update()
    }

    /** Leaves room for a shadow of [radius] offset by [dx], [dy] around the shape. */
    fun setShadow(radius: Float, dx: Float, dy: Float) {
        shadowRadius = radius
        shadowDx = dx
        shadowDy = dy
        update()
    }

    fun setSize(width: Int, height: Int) {
        this.width = width
        this.height = height
        update()
    }

    fun drawBackground(canvas: Canvas) {
        canvas.drawPath(path, paint)
    }

    fun drawOutline(canvas: Canvas, outline: Paint) {
        canvas.drawPath(path, outline)
    }

    /** The shape has no inner layer of its own; only the background is painted. */
    fun drawInner(canvas: Canvas) {
    }

    private fun update() {
        rect.set(
            shadowRadius - minOf(shadowDx, 0f),
            shadowRadius - minOf(shadowDy, 0f),
            width - shadowRadius - maxOf(shadowDx, 0f),
            height - shadowRadius - maxOf(shadowDy, 0f)
        )
        val radii = FloatArray(8) { if (it % 2 == 0) radiiX[it / 2] else radiiY[it / 2] }
        path.reset()
        path.addRoundRect(rect, radii, Path.Direction.CW)
    }
}
