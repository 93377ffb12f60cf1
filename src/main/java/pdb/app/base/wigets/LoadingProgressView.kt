/*
 * Draws a round progress indicator: an outlined ring with a filled pie wedge inside that grows
 * clockwise from the top as progress rises toward 1. The view's size depends only on innerRadius,
 * arcGap and strokeWidth. Changing innerRadius therefore requests a new layout, while changing
 * progress only redraws.
 */
package pdb.app.base.wigets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.ColorUtils
import pdb.app.base.R
import unnamed.decimalDpToPx
import unnamed.dpToPxFloat

class LoadingProgressView @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null, def: Int = -1
) : View(context, attr, def) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    var innerRadius: Float = 6.dpToPxFloat(context)
        set(value) {
            field = value
            requestLayout()
        }

    private var strokeWidth: Float = 1.5.decimalDpToPx(context)

    private var arcGap: Float = 2.dpToPxFloat(context)

    var progress = 0.05f
        set(value) {
            field = value;invalidate()
        }

    init {
        // When the XML attributes are absent, the paint is white at alpha 127 of 255 and
        // innerRadius keeps its 6 dp default.
        val color = ColorUtils.setAlphaComponent(Color.WHITE, 127)
        val array = context.obtainStyledAttributes(attr, R.styleable.LoadingProgressView)
        try {
            paint.color = array.getColor(R.styleable.LoadingProgressView_lpvColor, color)
            innerRadius = array.getDimension(R.styleable.LoadingProgressView_lpvRadius, innerRadius)
        } finally {
            array.recycle()
        }
    }

    override fun onDraw(canvas: Canvas) {
        val centerX = width / 2f
        val centerY = height / 2f
        paint.strokeWidth = strokeWidth
        paint.style = Paint.Style.STROKE
        // The radius is half the width minus half the stroke, so the stroke's outer edge touches
        // the view's sides.
        canvas.drawCircle(centerX, centerY, centerX - strokeWidth / 2, paint)

        paint.style = Paint.Style.FILL
        // The wedge box is inset by stroke plus gap. With innerRadius 12, gap 4 and stroke 3 px,
        // it runs from 7 to 31 in a 38 px view, centred at 19.
        val left = strokeWidth + arcGap
        canvas.drawArc(
            left, left, left + innerRadius * 2, left + innerRadius * 2,
            -90f, progress * 360f, true, paint
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Both measure specs are ignored: (12 + 4 + 3) × 2 gives 38 px, and adding 0.5 rounds a
        // fractional total to the nearest pixel.
        val width = (innerRadius + arcGap + strokeWidth) * 2
        val widthSize = (width + 0.5).toInt()
        setMeasuredDimension(widthSize, widthSize)
    }
}
