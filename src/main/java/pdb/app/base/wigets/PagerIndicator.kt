/*
 * Draws a row of rounded page markers in which the current page is a longer pill and every other
 * page is a short dot. Sizes and colors come from code defaults, which style attributes can
 * override and which setColors and setDimensions can replace later. onMeasure and onDraw use the
 * same layout rule: every marker takes inactiveItemLength plus itemGap, except the current one,
 * which takes activeItemLength. Nothing is drawn, and the width is 0, when there are fewer than
 * two pages.
 */
package pdb.app.base.wigets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import androidx.core.graphics.ColorUtils

import kotlin.math.max

import pdb.app.base.R

import unnamed.dpToPx
import unnamed.dpToPxF
import unnamed.getColorCompat

class PagerIndicator @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = -1
) : View(
    context,
    attributeSet,
    style
) {
    /**
     * Changing the current page only moves the pill, so the total width stays the same. A redraw
     * is enough.
     */
    var currentPager = 0
        set(value) {
            field = value
            invalidate()
        }

    /**
     * The measured width depends on the count, so layout is requested, but only when the value
     * actually changes.
     */
    var pagerCount = 0
        set(value) {
            val changed = field != value
            field = value
            if (changed) {
                requestLayout()
            }
        }

    var pagerOffset = 0f

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Both defaults use the same base color and differ only in their alpha component.
     */
    private var activeColor = ColorUtils.setAlphaComponent(context.getColorCompat(R.color.gray_02), 51)

    private var inactiveColor = ColorUtils.setAlphaComponent(context.getColorCompat(R.color.gray_02), 25)

    private var activeItemLength = 20.dpToPx(context)

    private var itemGap = 3.dpToPx(context)

    private var radius = 3.dpToPxF(context)

    /**
     * Dot length is the dot's diameter, so a short marker is drawn as a circle.
     */
    private var inactiveItemLength = (radius * 2f).toInt()

    /**
     * When true, pages before the current one use the active color, so the progress so far shows
     * as filled.
     */
    var stepMode = false

    init {
        context.obtainStyledAttributes(
            attributeSet,
            R.styleable.PagerIndicator
        )
            .apply {
                activeColor = getColor(
                    R.styleable.PagerIndicator_piActiveColor,
                    activeColor
                )
                radius = getDimension(
                    R.styleable.PagerIndicator_piRadius,
                    radius
                )
                // The inactive length is derived again from the new radius before it is read, so a
                // custom radius still gives round dots unless piInactiveItemLength is also set.
                inactiveItemLength = (radius * 2f).toInt()
                inactiveColor = getColor(
                    R.styleable.PagerIndicator_piInActiveColor,
                    inactiveColor
                )
                activeItemLength = getDimensionPixelSize(
                    R.styleable.PagerIndicator_piActiveItemLength,
                    activeItemLength
                )
                inactiveItemLength = getDimensionPixelSize(
                    R.styleable.PagerIndicator_piInactiveItemLength,
                    inactiveItemLength
                )
                itemGap = getDimensionPixelSize(
                    R.styleable.PagerIndicator_piItemGap,
                    itemGap
                )
                recycle()
            }
    }

    fun setColors(activeColor: Int, inactiveColor: Int) {
        this.activeColor = activeColor
        this.inactiveColor = inactiveColor
    }

    /**
     * Default active length is twice the rounded radius. For example, radius 3.4 gives
     * (3.9).toInt() = 3, and 3 * 2 = 6.
     */
    fun setDimensions(radius: Float, itemGap: Int, activeItemLength: Int = (radius + 0.5).toInt() * 2) {
        this.radius = radius
        this.itemGap = itemGap
        this.activeItemLength = activeItemLength
    }

    override fun onDraw(canvas: Canvas) {
        val pagerCount = pagerCount
        if (pagerCount <= 1) {
            return
        }
        var top: Float = 0f
        var bottom: Float = top + radius * 2
        for (index in 0 until pagerCount) {
            var length = inactiveItemLength.toFloat()
            var left: Float = 0f
            // Markers up to and including the current one sit at index * (dot + gap). For example,
            // with dot 6, gap 3 and current page 1, marker 0 spans 0 to 6 and the pill spans 9 to
            // 29.
            if (index == currentPager) {
                left = index * (length + itemGap)
                length = activeItemLength.toFloat()
                paint.color = activeColor
            } else if (index < currentPager) {
                left = index * (length + itemGap)
                paint.color = if (stepMode) {
                    activeColor
                } else {
                    inactiveColor
                }
            } else {
                paint.color = inactiveColor
                // Markers after the current page are moved right by the pill's extra length. With
                // the same numbers, marker 2 starts at 1 * 9 + 20 + 3 = 32 and ends at 38.
                left = max(0, index - 1) * (length + itemGap) + activeItemLength + itemGap
            }
            val right = left + length
            canvas.drawRoundRect(left, top, right, bottom, radius, radius, paint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val pagerCount = pagerCount
        if (pagerCount <= 1) {
            setMeasuredDimension(0, (radius * 2 + 1).toInt())
            return
        }
        // The width is every dot but one, plus the pill. With three pages this gives 2 * 9 + 20 =
        // 38, which matches the right edge of the last marker drawn above.
        setMeasuredDimension(
            max(0, pagerCount - 1) * (inactiveItemLength + itemGap) + activeItemLength,
            (radius * 2 + 1).toInt()
        )
    }
}
