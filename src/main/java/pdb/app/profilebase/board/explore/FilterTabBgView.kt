/*
 * Draws, over its own background, content_bg rectangles one corner radius wide on the left edge,
 * covering the rounded top-left or bottom-left corner. FilterTabAdapter sets the two flags when it
 * binds a row, and they are read only in onDraw.
 */
package pdb.app.profilebase.board.explore

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import pdb.app.base.R
import unnamed.dpToPx
import unnamed.getColorCompat

class FilterTabBgView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = -1,
) : View(context, attributeSet, style) {
    private val cornerRadius = 8.dpToPx(context).toFloat()
    var hideLeftTopCorner = false
    var hideLeftBottomCorner = false

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.getColorCompat(R.color.content_bg)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (hideLeftTopCorner) {
            // Covers the top half: x runs from 0 to 8dp and y from 0 to height / 2, so with a
            // height of 40 px y runs from 0 to 20.
            canvas.drawRect(0.toFloat(), 0.toFloat(), cornerRadius, height / 2f, paint)
        }
        if (hideLeftBottomCorner) {
            // Covers the bottom half, from height / 2 down to the full height.
            canvas.drawRect(0.toFloat(), height / 2f, cornerRadius, height.toFloat(), paint)
        }
    }
}
