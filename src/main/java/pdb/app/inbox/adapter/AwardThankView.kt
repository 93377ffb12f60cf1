/*
 * Builds a centered horizontal chip with a 16dp icon, then a label 2dp after it, padded 6dp on
 * every side; icon and textView stay public so callers can fill them.
 */
package pdb.app.inbox.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import androidx.core.view.setPadding
import pdb.app.base.ui.PDBImageView
import pdb.app.base.wigets.PBDTextView
import unnamed.dp
import unnamed.dpToPx

class AwardThankView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    val icon = PDBImageView(context)

    val textView = PBDTextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER

        addView(icon, LayoutParams(16.dp, 16.dp))
        addView(textView, LayoutParams(-2, -2).apply {
            marginStart = 2.dp
        })

        textView.let {
            it.setTextSize(12f)
            // A line height of 16.8 over a text size of 12 gives a 1.4 line-height ratio.
            it.setLineHeight(16.8.dpToPx(context))
        }

        setPadding(6.dp)
    }
}
