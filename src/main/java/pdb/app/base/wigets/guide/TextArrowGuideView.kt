/*
 * A guide bubble made of a title, an action button below it and an arrow image, laid out in a
 * RelativeLayout. setTexts fills both labels, and arrangeViews moves the title below the arrow and
 * turns the arrow. GuideView binds its click listener through setClickAction, which attaches it to
 * the action button only. With fullClickSpace, a tap anywhere on the bubble is forwarded to that
 * button, so it reaches the same listener.
 */
package pdb.app.base.wigets.guide

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.annotation.StringRes
import androidx.core.view.updateLayoutParams
import pdb.app.base.R
import pdb.app.base.wigets.PBDTextView
import pdb.app.wording.R.string
import unnamed.ClickActionBinder
import unnamed.dp
import unnamed.getColorCompat

class TextArrowGuideView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 1,
    val fullClickSpace: Boolean = false
) : RelativeLayout(context, attrs, defStyleAttr), ClickActionBinder {

    private val titleView = PBDTextView(context)
    private val actionView = PBDTextView(context)
    private val arrowView = ImageView(context)

    init {
        titleView.textSize = 16f
        titleView.setFontWeight(500)
        titleView.setTextColor(context.getColorCompat(R.color.solid_white_96))
        actionView.textSize = 14f
        actionView.setTextColor(context.getColorCompat(R.color.solid_white_85))
        val hPadding = 26.dp(context)
        val vPadding = 7.dp(context)
        actionView.setPadding(hPadding, vPadding, hPadding, vPadding)
        actionView.setBackgroundResource(R.drawable.bg_guide_action)
        // These ids are what the BELOW and arrow rules below refer to.
        titleView.id = R.id.tvText
        actionView.id = R.id.tvAction
        arrowView.id = R.id.ivArrow
        arrowView.setImageResource(R.drawable.ic_guide_arrow)
        addView(titleView, LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ))
        addView(actionView, LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            addRule(BELOW, R.id.tvText)
            topMargin = 12.dp(context)
        })
        addView(arrowView)
        // fullClickSpace is only read here, so it must be passed to the constructor to have
        // effect.
        if (fullClickSpace) {
            setOnClickListener {
                actionView.performClick()
            }
        }
    }

    /**
     * The action label defaults to the common_got_it string when only the title is given.
     */
    fun setTexts(@StringRes textResId: Int, @StringRes actionResId: Int = string.common_got_it) =
        apply {
            titleView.setText(textResId)
            actionView.setText(actionResId)
        }

    /**
     * Points the arrow up by rotating it -90 degrees and pins it to the end edge. The title is
     * placed under it, so the bubble reads as pointing at something above.
     */
    fun arrangeViews() = apply {
        val lp = titleView.layoutParams as LayoutParams
        lp.marginEnd = 0
        lp.addRule(BELOW, R.id.ivArrow)
        titleView.layoutParams = lp
        arrowView.rotation = -90f
        arrowView.updateLayoutParams<LayoutParams> {
            topMargin = 4.dp(context)
            addRule(ALIGN_PARENT_END)
        }
    }

    /**
     * Only the action button gets the listener, so taps elsewhere reach it only when
     * fullClickSpace is set.
     */
    override fun setClickAction(clickListener: OnClickListener) {
        actionView.setOnClickListener(clickListener)
    }
}
