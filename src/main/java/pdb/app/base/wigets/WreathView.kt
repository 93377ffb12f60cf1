/*
 * Builds a horizontal, centred badge: a left wreath image, the main text, a right wreath image and
 * then an optional trailing text with an arrow icon. The constructor sets the default icons, sizes
 * and yellow colour, and the main text starts with a resource string. setContent and
 * setAppendContent replace the two texts, and setScaleBy32DP resizes the main text and both
 * wreaths together.
 */
package pdb.app.base.wigets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import androidx.core.widget.TextViewCompat
import pdb.app.base.R
import pdb.app.base.ui.PDBImageView
import pdb.app.wording.R as WordingR
import unnamed.FontWeight2
import unnamed.dpToPx
import unnamed.getColorCompat
import unnamed.setTextAndVisibility
import unnamed.setUniformScale

/**
 * 左右花环图形+主要信息+追加信息
 */
@Suppress("MemberVisibilityCanBePrivate")
class WreathView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0,
) : LinearLayout(context, attributeSet, style) {

    val leftWreath = PDBImageView(context)
    val rightWreath = PDBImageView(context)
    /**
     * Both text views are created with default attributes and this view's style.
     */
    val mainText = PBDTextView(context, null, style)
    val appendText = PBDTextView(context, null, style)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        addView(leftWreath)
        addView(mainText)
        addView(rightWreath)
        // The appended text comes after the right wreath, so it sits outside the wreath pair.
        addView(appendText)

        // pre style
        leftWreath.setImageResource(R.drawable.ic_wreath_left)
        rightWreath.setImageResource(R.drawable.ic_wreath_right)
        // The appended text stays hidden until setAppendContent gives it content.
        appendText.visibility = GONE
        appendText.textSize = 12f
        appendText.setTextColor(context.getColorCompat(R.color.solid_yellow_01))
        appendText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_16, 0)
        appendText.compoundDrawablePadding = dpToPx(8)
        // The arrow is tinted with the text colour list, so it always matches the appended text.
        TextViewCompat.setCompoundDrawableTintList(appendText, appendText.textColors)
        mainText.textSize = 10f
        mainText.setFontWeight(FontWeight2.SemiBold)
        mainText.gravity = Gravity.CENTER
        mainText.text = context.getString(WordingR.string.most_awarded)
        mainText.setTextColor(context.getColorCompat(R.color.solid_yellow_01))
    }

    fun setContent(content: CharSequence) {
        mainText.text = content
    }

    fun setAppendContent(appendContent: CharSequence?) {
        appendText.setTextAndVisibility(appendContent)
    }

    fun setScaleBy32DP(scale: Float) {
        // For example, a scale of 1.5 gives a main text size of 12, up from the base size of 8.
        mainText.textSize = 8 * scale
        leftWreath.setUniformScale(scale)
        rightWreath.setUniformScale(scale)
    }
}
