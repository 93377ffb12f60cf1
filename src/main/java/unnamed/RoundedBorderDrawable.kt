package unnamed

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt

/** A 1dp rounded outline of [color] around the bounds, with corners of [radius] pixels. */
class RoundedBorderDrawable(
    private val radius: Number,
    @ColorInt color: Int,
) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = Resources.getSystem().displayMetrics.density
        this.color = color
    }
    private val rect = RectF()

    override fun draw(canvas: Canvas) {
        val inset = paint.strokeWidth / 2
        rect.set(bounds)
        rect.inset(inset, inset)
        val r = radius.toFloat()
        canvas.drawRoundRect(rect, r, r, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
