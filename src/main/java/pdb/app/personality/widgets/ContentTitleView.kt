/*
 * Shows a section header with a bold title at the start and an optional green action with a
 * trailing arrow at the end, which routes to a stored link when tapped. Callers set tvTitle's text
 * directly and call setupViewAll to store the link and show or hide the action.
 */
package pdb.app.personality.widgets

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import androidx.core.view.isVisible
import androidx.core.widget.TextViewCompat
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.base.wigets.PBDTextView
import pdb.app.wording.R.string
import unnamed.dpToPx
import unnamed.getColorCompat

class ContentTitleView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = -1
) : FrameLayout(context, attributeSet, style) {

    val tvTitle = PBDTextView(context).apply {
        textSize = 20f
        setFontWeight(600)
        setTextColor(context.getColorCompat(R.color.gray_01))
    }
    val tvAction = PBDTextView(context).apply {
        setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_24, 0)
        setTextColor(context.getColorCompat(R.color.pbdgreen_04))
        // This reads the colors set just above, so the arrow gets the same green as the text.
        // Moved before setTextColor, it would tint with the default colors.
        TextViewCompat.setCompoundDrawableTintList(this, textColors)
        textSize = 14f
        setFontWeight(600)
        isVisible = false
    }
    private var viewAllUrl: String? = null
    init {
        addView(tvTitle, LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
            marginStart = dpToPx(4)
        })

        addView(tvAction, LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
            gravity = Gravity.END
        })

        tvAction.setOnClickListener {
            // Taps do nothing while no link is stored. The action is hidden for null or empty
            // links.
            viewAllUrl?.let {
                val uri = Uri.parse(it)
                Router.tryRoute(uri)
            }
        }

        tvAction.gravity = Gravity.CENTER_VERTICAL
        // Horizontal and top padding from attributes are kept and the bottom is fixed at 16dp,
        // which LearningView reads when this header is its last child.
        setPadding(paddingLeft, paddingTop, paddingRight, dpToPx(16))
    }

    fun setupViewAll(url: String?) {
        viewAllUrl = url
        tvAction.setText(string.common_view_all)
        tvAction.isVisible = !url.isNullOrEmpty()
    }
}
