/*
 * Builds a vertical view that stacks a large white label in a fixed 60 by 60 centered square above
 * a smaller gray caption. Callers set both texts through the public textView and tvName fields.
 */
package pdb.app.inbox.adapter

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import pdb.app.base.R
import pdb.app.base.wigets.PBDTextView
import unnamed.dp
import unnamed.getColorCompat

class TextCover @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0,
    textSize: Float = 32f,
) :
    LinearLayout(context, attributeSet, style) {
    val textView = PBDTextView(context)
    val tvName = PBDTextView(context)

    init {
        orientation = VERTICAL

        textView.apply {
            // Only this label uses the constructor's textSize, which defaults to 32; the caption
            // stays at 12.
            setTextSize(textSize)
            gravity = Gravity.CENTER
            addView(this, LayoutParams(60.dp, 60.dp).apply {
                gravity = Gravity.CENTER
            })
            setTextColor(Color.WHITE)
        }

        tvName.apply {
            setTextSize(12f)
            setFontWeight(600)
            setTextColor(context.getColorCompat(R.color.gray_02))
            // This view is added second, so the caption sits below the square, separated by a
            // topMargin of 8.dp.
            addView(this, LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                .apply {
                    gravity = Gravity.CENTER
                    topMargin = 8.dp
                })
        }
    }
}
