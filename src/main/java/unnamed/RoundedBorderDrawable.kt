/*
 * Draws an outline one device-independent pixel wide, inset so that the whole stroke stays inside
 * the drawable's bounds.
 */
package unnamed

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import androidx.annotation.ColorInt

/** A 1dp rounded outline of [color] around the bounds, with corners of [radius] pixels. */
class RoundedBorderDrawable(
    private val radius: Number,
    @ColorInt color: Int,
) : BaseDrawable() {
    private val rect = RectF()

    init {
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = Resources.getSystem().displayMetrics.density
        paint.color = color
    }

    override fun draw(canvas: Canvas) {
        // A stroke is centred on its path, so insetting by half its width keeps it fully drawn: at
        // density 2 the width is 2px and the inset 1px.
        val inset = paint.strokeWidth / 2
        rect.set(bounds)
        rect.inset(inset, inset)
        val r = radius.toFloat()
        canvas.drawRoundRect(rect, r, r, paint)
    }
}
