/*
 * Builds a horizontal, centred row entirely in code: a 24dp leading icon, a white 14sp label with
 * weight 500 and fixed text, and a white-tinted 24dp trailing arrow, all over a drawable
 * background. Every child is created and added in init, and nothing can be configured after
 * construction.
 */
package pdb.app.user.profile

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import androidx.compose.runtime.internal.StabilityInferred
import pdb.app.base.R
import pdb.app.base.ui.PDBImageView
import pdb.app.base.wigets.PBDTextView
import unnamed.DensityUtils
import unnamed.getColorCompat

@StabilityInferred(parameters = 0)
class GetWingTipsView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = -1
) : LinearLayout(context, attributeSet, style) {
    private val leftIcon: PDBImageView
    private val label: PBDTextView
    private val arrowIcon: PDBImageView

    init {
        leftIcon = PDBImageView(context)
        label = PBDTextView(context)
        arrowIcon = PDBImageView(context)
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        // The same 8dp inset is applied on all four sides, converted through DensityUtils.dpToPx.
        setPadding(DensityUtils.dpToPx(8), DensityUtils.dpToPx(8), DensityUtils.dpToPx(8), DensityUtils.dpToPx(8))

        leftIcon.setImageResource(R.drawable.ic_no_ads)
        label.textSize = 14f
        label.setFontWeight(500)
        label.setTextColor(getColorCompat(context, R.color.solid_white_100))
        addView(leftIcon, LayoutParams(DensityUtils.dpToPx(24), DensityUtils.dpToPx(24)))
        // Children are added in the order icon, label, arrow, which fixes their left-to-right
        // order. Only the label carries a start margin, so the arrow sits directly after the
        // label's text.
        addView(label, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { marginStart = DensityUtils.dpToPx(8) })
        label.setText(pdb.app.wording.R.string.billing_get_my_wings_tips_v3)
        arrowIcon.imageTintList = ColorStateList.valueOf(getColorCompat(context, R.color.solid_white_100))
        arrowIcon.setImageResource(R.drawable.ic_arrow_24)
        addView(arrowIcon, LayoutParams(DensityUtils.dpToPx(24), DensityUtils.dpToPx(24)))
        setBackgroundResource(pdb.app.user.R.drawable.bg_get_my_wings_tips)
    }
}
