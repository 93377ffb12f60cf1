package unnamed

import android.graphics.drawable.GradientDrawable

/** A rectangle with corners of radius [radiusX] by [radiusY], transparent until a fill or [setStroke] is given. */
class RoundRectDrawable(radiusX: Float, radiusY: Float) : GradientDrawable() {

    init {
        shape = RECTANGLE
        cornerRadii = floatArrayOf(radiusX, radiusY, radiusX, radiusY, radiusX, radiusY, radiusX, radiusY)
    }

    /** Outlines the rectangle in [color], [width] pixels wide. */
    fun setStroke(color: Int, width: Float) {
        setStroke(width.toInt().coerceAtLeast(1), color)
    }
}
