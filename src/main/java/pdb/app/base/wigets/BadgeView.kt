/*
 * Count badge: text on a rounded, filled background clipped to a circle, at least dpToPx(18) wide,
 * which hides itself when the count is zero or less. applyStyle recolours it and records a stroke
 * width that dotMode reads to pick the dot size, so call applyStyle before turning dotMode on.
 */
package pdb.app.base.wigets

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup

import pdb.app.base.R

import unnamed.FontWeight2
import unnamed.RoundedGradientDrawable
import unnamed.clipToCircle
import unnamed.dpToPx
import unnamed.dpToPxFloat
import unnamed.formatCount
import unnamed.getColorCompat

public class BadgeView @JvmOverloads public constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0
) : PBDTextView(context, attributeSet, style) {

    /**
     * This is kept so that leaving dotMode can restore the text colour that dot mode made
     * transparent.
     */
    private var textColor = Color.WHITE

    init {
        textColor = context.getColorCompat(R.color.solid_white_100)
        setTextColor(textColor)
        background = RoundedGradientDrawable(
            context.getColorCompat(R.color.sematic_notification),
            dpToPxFloat(18 / 2)
        )
        clipToCircle()
        minWidth = dpToPx(18, context)
        textSize = 10f
        gravity = Gravity.CENTER
        dpToPx(2, context).let { setPadding(it, it, it, it) }
        setFontWeight(FontWeight2.SemiBold)
    }

    /**
     * The setter writes layoutParams, so the view must already have them, either from being added
     * to a parent or by assignment. Setting the same value again returns early.
     */
    public var dotMode: Boolean = false
        set(value) {
            if (field == value) return
            if (value) {
                layoutParams = layoutParams.apply {
                    // The dot is a 10 square with no stroke, and 14 when applyStyle gave a
                    // non-zero stroke width.
                    width = dpToPx(if (borderWidth == 0) 10 else 14)
                    height = dpToPx(if (borderWidth == 0) 10 else 14)
                }
                setTextColor(Color.TRANSPARENT)
            } else {
                layoutParams = layoutParams.apply {
                    width = ViewGroup.LayoutParams.WRAP_CONTENT
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
                setTextColor(textColor)
            }
            field = value
        }

    private var borderWidth = 0

    public fun applyStyle(
        paintColor: Int,
        fontColor: Int,
        strokeWidth: Int = 0,
    ) {
        setTextColor(fontColor)
        textColor = fontColor
        borderWidth = strokeWidth
        (background as? RoundedGradientDrawable)?.apply {
            // This runs only while the background is still the RoundedGradientDrawable; otherwise
            // only the text colour and borderWidth change.
            setPaintColor(paintColor)
            if (strokeWidth == 0) {
                setCornerRadius(strokeWidth, 0f)
            } else {
                setCornerRadius(
                    strokeWidth,
                    dpToPxFloat(2)
                )
            }
        }
    }

    public fun setCount(count: Int) {
        // GONE frees the badge's layout space, while setCountInvisible keeps it. The text is still
        // updated while hidden.
        visibility = if (count <= 0) GONE else VISIBLE
        text = count.formatCount()
    }

    /** The count under the name the community tab's coin badge observer sets it by. */
    public fun setBadge(count: Int) = setCount(count)

    public fun setCountInvisible(count: Int) {
        visibility = if (count <= 0) INVISIBLE else VISIBLE
        text = count.formatCount()
    }
}
