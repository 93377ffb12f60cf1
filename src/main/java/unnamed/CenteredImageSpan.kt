/*
 * An ImageSpan that centers its drawable vertically on the line. getSize stretches the font
 * metrics around the text's midline, and draw moves the drawable to the middle of the line box.
 */
package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan
import androidx.annotation.DrawableRes

/** An image in a text, centered on the text's line instead of sitting on its baseline. */
class CenteredImageSpan(
    context: Context,
    @DrawableRes resourceId: Int,
    private val drawable: Drawable? = null,
) : ImageSpan(context, resourceId) {

    /**
     * A passed drawable takes the place of the resource; its bounds must be set, because size and
     * draw both read them.
     */
    override fun getDrawable(): Drawable = drawable ?: super.getDrawable()

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val bounds = getDrawable().bounds
        fm?.let {
            val font = paint.fontMetricsInt
            // Ascent is negative: ascent -40 and descent 10 give a center of -15, so an image 30
            // high spans -30 to 0.
            val center = (font.descent + font.ascent) / 2
            it.ascent = center - bounds.height() / 2
            it.top = it.ascent
            it.descent = center + bounds.height() / 2
            it.bottom = it.descent
        }
        return bounds.right
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val d = getDrawable()
        canvas.save()
        // Centers between the line's top and bottom; save and restore undo the translate.
        val transY = top + (bottom - top - d.bounds.height()) / 2
        canvas.translate(x, transY.toFloat())
        d.draw(canvas)
        canvas.restore()
    }
}
