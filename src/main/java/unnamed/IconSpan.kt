package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ReplacementSpan
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/**
 * Draws a small icon in place of the text it spans, centred on the text line. The icon is the
 * given drawable ([drawable], [icon] or [prefixDrawable], first non-null, with its own bounds) or
 * else [drawableResId] at [size] (width, height in px; the text height when absent), tinted with
 * [tint] when given.
 */
class IconSpan @JvmOverloads constructor(
    context: Context,
    @DrawableRes drawableResId: Int,
    size: ValuePair<Int, Int>? = null,
    @ColorInt tint: Int? = null,
    drawable: Drawable? = null,
    icon: Drawable? = null,
    prefixDrawable: Drawable? = null
) : ReplacementSpan() {

    private val iconDrawable: Drawable? = (drawable ?: icon ?: prefixDrawable
        ?: ContextCompat.getDrawable(context, drawableResId)?.mutate()?.also { d ->
            if (size != null) d.setBounds(0, 0, size.first, size.second)
        })?.also { d ->
            if (tint != null) d.setTint(tint)
        }

    private fun boundsFor(paint: Paint): Drawable? {
        val d = iconDrawable ?: return null
        if (d.bounds.isEmpty) {
            // Without bounds the icon is as tall as the text, keeping its aspect ratio.
            val height = (paint.fontMetrics.descent - paint.fontMetrics.ascent).toInt()
            val width = if (d.intrinsicHeight > 0) d.intrinsicWidth * height / d.intrinsicHeight else height
            d.setBounds(0, 0, width, height)
        }
        return d
    }

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val d = boundsFor(paint) ?: return 0
        if (fm != null) {
            val metrics = paint.fontMetricsInt
            fm.ascent = metrics.ascent
            fm.descent = metrics.descent
            fm.top = metrics.top
            fm.bottom = metrics.bottom
        }
        return d.bounds.right
    }

    override fun draw(
        canvas: Canvas, text: CharSequence?, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        val d = boundsFor(paint) ?: return
        val metrics = paint.fontMetricsInt
        // Centre of the text line: midway between ascent and descent around the baseline.
        val centerY = y + (metrics.ascent + metrics.descent) / 2
        canvas.save()
        canvas.translate(x, (centerY - d.bounds.height() / 2).toFloat())
        d.draw(canvas)
        canvas.restore()
    }
}
