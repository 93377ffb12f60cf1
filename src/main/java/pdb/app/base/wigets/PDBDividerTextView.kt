/*
 * Draws the view's text centred with a horizontal line on each side at mid-height, after the
 * normal text drawing. Each line fills the space left between the padding and the text, minus a
 * fixed gap next to the text. No line is drawn when enableDivider is false or the text leaves no
 * room.
 */
package pdb.app.base.wigets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity

import unnamed.dpToPx

class PDBDividerTextView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = -1
) : PBDTextView(
    context,
    attributeSet,
    style
) {

    /**
     * When null, the lines use the text paint's current color.
     */
    var dividerColor: Int? = null

    private val dividerPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val dividerGap = 8.dpToPx(context)

    var enableDivider = true

    init {
        gravity = Gravity.CENTER
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!enableDivider) {
            return
        }
        val text = text
        val textWidth = if (text != null) {
            paint.measureText(text, 0, text.length)
        } else {
            0f
        }
        // Length of each side line. For example, with width 300, text 100, padding 10 on each side
        // and a gap of 8, the result is (300 - 100 - 20 - 16) / 2 = 82.
        val dividerLength = (width - textWidth - paddingStart - paddingEnd - dividerGap * 2) / 2
        if (dividerLength <= 0) {
            return
        }
        dividerPaint.color = dividerColor ?: paint.color

        canvas.drawLine(
            paddingStart.toFloat(),
            height / 2f,
            paddingStart + dividerLength,
            height / 2f,
            dividerPaint
        )
        // The right line starts after the left line, both gaps and the text. With the numbers
        // above, it runs from 208 to 290 and ends at the end padding.
        canvas.drawLine(
            paddingStart + dividerGap * 2 + textWidth + dividerLength,
            height / 2f,
            width - paddingEnd.toFloat(),
            height / 2f,
            dividerPaint
        )
    }
}
