/*
 * Extends the Material TabLayout to draw a horizontal divider along the bottom and to bold the
 * selected tab's label. On selection, the previously selected tab's TextView is reset to normal
 * weight, TabLayout changes the selection, and then the new tab's TextView is set to semibold. The
 * divider is painted before super.dispatchDraw, so the children, including the selected-tab
 * indicator, are drawn over it.
 */
package pdb.app.base.wigets

import unnamed.getColorCompat
import unnamed.dpToPx
import unnamed.applyFontWeight
import unnamed.FontWeight2

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.view.children
import com.google.android.material.tabs.TabLayout
import kotlin.math.max
import pdb.app.base.R

class DividerTabLayout @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, style: Int = -1
)  : TabLayout(context, attributeSet, style) {
    private val dividerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.getColorCompat(R.color.gray_06)
    }

    /**
     * Redraws only when the value actually changes; because invalidate only schedules a redraw,
     * assigning field afterwards still takes effect.
     */
    var showDivider = true
        set(value) {
            if (field != value) {
                invalidate()
            }
            field = value
        }

    /**
     * When null, the thickness follows the selected-tab indicator's intrinsic height, with 2dp as
     * the minimum.
     */
    var dividerHeight: Int? = null

    /**
     * selectedTabPosition is read before super for the old tab and after super for the new one; a
     * tab view with no TextView child is skipped.
     */
    override fun selectTab(tab: Tab?, updateIndicator: Boolean)
    {
        (getTabAt(selectedTabPosition)?.view?.children?.firstOrNull { it is TextView }
                as? TextView)?.applyFontWeight(FontWeight2.Normal)
        super.selectTab(tab, updateIndicator)

        (getTabAt(selectedTabPosition)?.view?.children?.firstOrNull { it is TextView }
                as? TextView)?.let {
            it.applyFontWeight(FontWeight2.SemiBold)
        }
    }

    fun getTabPosition(tab: Tab): Int? {
        // Returns null when the tab is not in this layout, including when there are no tabs at
        // all.
        return 0.until(this.tabCount ?: 0).firstOrNull { getTabAt(it) == tab }
    }

    /**
     * Returns null rather than an empty list when there are no tabs.
     */
    fun getTabs(): List<Tab>? {
        return tabCount.takeIf { it > 0 }?.let { count ->
            0.until(count).map { getTabAt(it)!! }
        }
    }

    /**
     * Draw indicator above divider for it very close to divider
     */
    override fun dispatchDraw(canvas: Canvas) {
        if (showDivider) {
            // Use max value for place indicator over divider, but min 2dp
            val dHeight = (dividerHeight
                ?: max(tabSelectedIndicator.intrinsicHeight, 2.dpToPx(context))).toFloat()
            // For a 96px tall view with dHeight 4, the line runs from (0, 93) to (width, 94),
            // drawn with the paint's default stroke width.
            canvas.drawLine(0f, height - 1f - dHeight / 2, width.toFloat(), height - dHeight / 2, dividerPaint)
        }
        super.dispatchDraw(canvas)
    }

    /**
     * Does not invalidate, so the new color appears on the next redraw.
     */
    fun setDividerColor(@ColorInt color: Int) {
        dividerPaint.color = color
    }
}
