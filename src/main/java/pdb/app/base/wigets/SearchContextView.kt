/*
 * A small horizontal chip with a 16dp icon and a one-line label, centered vertically with 6dp
 * padding, on the search color at 24% alpha; icon and text are public so callers such as
 * SearchInput fill them.
 */
package pdb.app.base.wigets

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout

import pdb.app.base.R
import pdb.app.base.ui.PDBImageView

import unnamed.clipToCircle
import unnamed.dpToPx
import unnamed.getColorCompat
import unnamed.withAlpha

class SearchContextView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = -1
) : LinearLayout(context, attributeSet, style) {

    val icon = PDBImageView(context)
    val text = PBDTextView(context)

    init {
        setPadding(dpToPx(6), dpToPx(6), dpToPx(6), dpToPx(6))
        clipToCircle()
        setBackgroundColor(context.getColorCompat(R.color.sematic_search).withAlpha(0.24f))

        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        addView(icon, LayoutParams(dpToPx(16), dpToPx(16)))
        text.apply {
            setTextSize(12f)
            maxLines = 1
            setEllipsize(TextUtils.TruncateAt.END)
            // Labels wider than 60dp are cut on one line with an ellipsis at the end.
            maxWidth = dpToPx(60)
            setTextColor(context.getColorCompat(R.color.gray_02))
            setFontWeight(500)
        }
        val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            // Leaves a 2dp gap between the icon and the label.
            marginStart = dpToPx(2)
        }
        addView(text, layoutParams)
    }

}
