/*
 * A plain View whose only drawing is a divider-colored filled rectangle, with a thickness that can
 * be changed at runtime.
 */
package pdb.app.base.wigets

import unnamed.getColorCompat

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import pdb.app.base.R

// Draws a divider line along the bottom edge, inside the horizontal padding
class DividerCellView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = -1
) : View(context, attributeSet, style) {

    private val dividerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.getColorCompat(R.color.divider_color)
    }
    /**
     * Starts from the divider_line_height dimension; assigning a new value triggers a redraw right
     * away.
     */
    var dividerHeight: Float = context.resources.getDimensionPixelSize(R.dimen.divider_line_height).toFloat()
    set(value) {
        field = value
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A zero or negative height skips drawing, so setting dividerHeight to 0 hides the line.
        if (dividerHeight <= 0f) return

        // For a view 100px tall with a 2px height, the rectangle spans y 98 to 100.
        canvas.drawRect(paddingStart.toFloat(), height - dividerHeight, width.toFloat() - paddingEnd, height.toFloat(), dividerPaint)
    }
}
