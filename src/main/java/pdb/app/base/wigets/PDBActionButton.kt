/*
 * A rounded ConstraintLayout row showing a PBDTextView label followed by an arrow image, both
 * centred vertically. The init block adds the label, reads the optional styleable attributes into
 * local defaults, then adds the arrow sized from them and applies the visibility, font and corner
 * radius. setActionEnabled switches the enabled state and dims the whole row.
 */
package pdb.app.base.wigets

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible

import pdb.app.base.R

import unnamed.DensityUtils
import unnamed.clipToRoundedOutline

class PDBActionButton @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = -1
) : ConstraintLayout(context, attributeSet, defStyleAttr) {
    /**
     * The ids are set here because the two children's constraints refer to each other by id.
     */
    val textView = PBDTextView(context).apply {
        id = R.id.tvAction
    }
    private val arrowView = ImageView(context).apply {
        id = R.id.ivArrow
    }

    init {
        // Adds 16 dp of horizontal padding and keeps the existing vertical padding.
        val offset = DensityUtils.dpToPxInt(16, context)
        setPadding(offset, paddingTop, offset, this.paddingBottom)
        addView(
            textView,
            ConstraintLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                topToTop = ConstraintSet.PARENT_ID
                bottomToBottom = ConstraintSet.PARENT_ID
                startToStart = ConstraintSet.PARENT_ID
                endToStart = R.id.ivArrow
                // With its end tied to the arrow and a constrained width, a long label wraps
                // instead of pushing the arrow out. The packed chain keeps the label and arrow
                // together as one group.
                constrainedWidth = true
                horizontalChainStyle = ConstraintSet.CHAIN_PACKED
            }
        )
        // The back icon is turned 180 degrees so that it points the other way.
        arrowView.rotation = 180f
        arrowView.setImageResource(R.drawable.ic_back)
        // These defaults apply when there are no attributes: white, an 8 dp radius, a 24 dp icon,
        // the icon shown, and 17 bold text.
        var color = Color.WHITE
        var bgRadius = DensityUtils.dpToPxInt(8, context)
        var iconSize = DensityUtils.dpToPxFloat(24, context).toInt()
        var needIcon = true
        var fontSize = 17f
        var textBold = true
        attributeSet?.let { context.obtainStyledAttributes(it, R.styleable.PDBActionButton) }?.apply {
            textView.text = getText(R.styleable.PDBActionButton_action_text)
            color = getColor(R.styleable.PDBActionButton_action_enable_color, Color.WHITE)
            val arrowIcon = getDrawable(R.styleable.PDBActionButton_action_arrow_icon)
            if (arrowIcon != null) {
                arrowView.setImageDrawable(arrowIcon)
            }
            textBold = getBoolean(R.styleable.PDBActionButton_action_text_bold, true)
            bgRadius = getDimensionPixelSize(R.styleable.PDBActionButton_action_bg_radius, bgRadius)
            // The tint and text colour are applied only when attributes are given. Otherwise the
            // label keeps its default colour.
            arrowView.imageTintList = ColorStateList.valueOf(color)
            textView.setTextColor(color)
            iconSize = getDimensionPixelSize(R.styleable.PDBActionButton_action_icon_size, iconSize)
            needIcon = getBoolean(R.styleable.PDBActionButton_action_need_icon, true)
            // The attribute is read as a raw float and passed to textSize, which treats it as sp.
            fontSize = getFloat(R.styleable.PDBActionButton_action_text_size, 17f)
            recycle()
        }
        addView(
            arrowView,
            ConstraintLayout.LayoutParams(
                iconSize,
                iconSize
            ).apply {
                topToTop = ConstraintSet.PARENT_ID
                bottomToBottom = ConstraintSet.PARENT_ID
                startToEnd = R.id.tvAction
                endToEnd = ConstraintSet.PARENT_ID
            }
        )
        // A hidden arrow becomes GONE, so it takes no space in the row.
        arrowView.isVisible = needIcon
        if (textBold) {
            textView.typeface = Typeface.DEFAULT_BOLD
        }
        textView.textSize = fontSize
        clipToRoundedOutline(bgRadius.toFloat())
    }

    fun setActionEnabled(actionEnabled: Boolean) {
        isEnabled = actionEnabled
        // A disabled button stays visible but is drawn at 30% opacity.
        alpha = if (actionEnabled) 1f else 0.3f
    }
}
