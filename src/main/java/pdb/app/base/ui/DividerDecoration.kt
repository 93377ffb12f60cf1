/*
 * Draws fixed-thickness dividers beneath RecyclerView items and reserves matching space for them.
 * getItemOffsets adds thickness to each item's bottom in vertical mode or its right in horizontal
 * mode, and in vertical mode onDraw paints a rect with paint just below each visible child. Both
 * paths apply the same skip rules, so a skipped item gets neither space nor a line. An item is
 * skipped if it is the first or last adapter item (when skipFirst or skipLast is set), if its
 * position is below skipLeadingCount, or if its distance from the end is at most
 * skipTrailingCount.
 */
package pdb.app.base.ui

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.annotation.VisibleForTesting
import androidx.recyclerview.widget.RecyclerView

class DividerDecoration : RecyclerView.ItemDecoration() {
    var thickness: Int = 0
    var orientation = VERTICAL
    var paint: Paint = Paint()

    var insetStart: Int = 0
    var insetEnd: Int = 0

    @field:VisibleForTesting
    var skipLast: Boolean = false

    @field:VisibleForTesting
    var skipFirst: Boolean = false

    @field:VisibleForTesting
    var skipLeadingCount: Int? = null

    @field:VisibleForTesting
    var skipTrailingCount: Int? = null

    companion object {
        const val HORIZONTAL = RecyclerView.HORIZONTAL
        const val VERTICAL = RecyclerView.VERTICAL
    }

    private fun drawHorizontalDividers(canvas: Canvas, parent: RecyclerView) {
        // The line spans the parent's inner width, shortened by insetStart on the left and
        // insetEnd on the right.
        val left: Float = parent.paddingLeft + insetStart.toFloat()
        val right: Float = (parent.width - parent.paddingRight - insetEnd).toFloat()

        for (i in 0..<parent.childCount) {
            val child = parent.getChildAt(i)

            val params = child.layoutParams as RecyclerView.LayoutParams

            // A trailing-skip match returns instead of continuing, so no later child in this pass
            // gets a line either.
            if (skipTrailingCount != null) {
                if (getPositionFromEnd(child, parent) <= skipTrailingCount!!) {
                    return
                }
            }
            if (skipLast && isLastItem(child, parent)) {
                return
            }
            if (skipLeadingCount != null) {
                if (getViewPosition(child) < skipLeadingCount!!) {
                    continue
                }
            }
            if (skipFirst && isFirstItem(child, parent)) {
                continue
            }

            // The line starts just past the child's bottom margin, inside the space getItemOffsets
            // reserved below it.
            val top: Float = (child.bottom + params.bottomMargin).toFloat()
            val bottom = top + thickness
            canvas.drawRect(left, top, right, bottom, paint)
        }
    }

    private fun drawVerticalDividers(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
    }

    /**
     * Counts the distance from the end. With 10 items, position 9 gives 1 and position 7 gives 3,
     * so skipTrailingCount = 2 skips positions 8 and 9.
     */
    private fun getPositionFromEnd(view: View, recyclerView: RecyclerView): Int {
        val layoutParams = view.layoutParams as RecyclerView.LayoutParams
        val position = layoutParams.viewLayoutPosition
        val itemCount: Int = recyclerView.adapter?.itemCount ?: 0
        return itemCount - position
    }

    private fun isFirstItem(view: View, parent: RecyclerView): Boolean {
        val params = view.layoutParams as RecyclerView.LayoutParams
        return params.viewLayoutPosition == 0
    }

    private fun isLastItem(view: View, parent: RecyclerView): Boolean {
        val params = view.layoutParams as RecyclerView.LayoutParams
        val itemCount = parent.adapter?.itemCount ?: 0
        return params.viewLayoutPosition == itemCount - 1
    }

    private fun getViewPosition(view: View): Int {
        val params = view.layoutParams as RecyclerView.LayoutParams
        return params.viewLayoutPosition
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val skippingItemFromEnd: Boolean = skipTrailingCount != null &&
            getPositionFromEnd(view, parent) <= skipTrailingCount!!
        val skippingLastItem: Boolean = skipLast && isLastItem(view, parent)
        // For example, skipLeadingCount = 2 zeroes the offsets for positions 0 and 1.
        val skippingItemFromBeginning: Boolean = skipLeadingCount != null &&
            getViewPosition(view) < skipLeadingCount!!
        val skippingFirstItem: Boolean = skipFirst && isFirstItem(view, parent)
        if (skippingItemFromEnd || skippingLastItem || skippingItemFromBeginning || skippingFirstItem) {
            // This is Rect.set(left, top, right, bottom) through indexed assignment, so a skipped
            // item gets an empty offset.
            outRect[0, 0, 0] = 0
            return
        }

        if (this.orientation == HORIZONTAL) {
            outRect[0, 0, thickness] = 0
        } else {
            outRect[0, 0, 0] = thickness
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (this.orientation == HORIZONTAL) {
            drawVerticalDividers(canvas, parent, state)
        } else {
            drawHorizontalDividers(canvas, parent)
        }
    }
}
