/*
 * A vertical card built in code that shows an icon, a title and a description, all centred. The
 * constructor creates and styles the three child views and adds them in that order. bindPremium
 * then fills them from a PremiumItemInfo, taking the icon from a resource id when one is present
 * and otherwise loading it from premium.icon.
 */
package pdb.app.billing.widgets

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import pdb.app.base.ui.PDBImageView
import pdb.app.base.wigets.PBDTextView
import unnamed.GlideHolder
import unnamed.PremiumItemInfo
import unnamed.dp
import unnamed.dpToPx
import unnamed.getColorCompat

class WingsCardView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = -1,
) : LinearLayout(context, attributeSet, style) {
    private val iconView = PDBImageView(context)
    private val titleView = PBDTextView(context)
    private val descriptionView = PBDTextView(context)

    init {
        orientation = VERTICAL
        val hPadding = 32.dp
        setPadding(hPadding, 12.dp, hPadding, 24.dp)

        titleView.setTextColor(context.getColorCompat(pdb.app.base.R.color.gray_01))
        titleView.gravity = Gravity.CENTER
        titleView.textSize = 20f
        titleView.setFontWeight(600)
        descriptionView.setTextColor(context.getColorCompat(pdb.app.base.R.color.gray_01))
        descriptionView.gravity = Gravity.CENTER_HORIZONTAL
        descriptionView.textSize = 14f
        // The icon is a fixed 60 dp square centred horizontally, so images of any size are fitted
        // to it.
        val iconSize = 60.dpToPx(context)
        addView(
            iconView,
            LayoutParams(iconSize, iconSize).also {
                it.gravity = Gravity.CENTER_HORIZONTAL
            }
        )
        addView(
            titleView,
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            ).also {
                it.gravity = Gravity.CENTER_HORIZONTAL
                it.topMargin = 16.dpToPx(context)
            }
        )
        // Reserves at least 42 dp for the description, even when its text is short or empty.
        descriptionView.minHeight = 42.dpToPx(context)
        addView(
            descriptionView,
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            ).also {
                it.gravity = Gravity.CENTER_HORIZONTAL
                it.topMargin = 4.dpToPx(context)
            }
        )
    }

    fun bindPremium(premium: PremiumItemInfo) {
        // The tint is reassigned on every bind, so a null tintColor clears any tint left from an
        // earlier bind.
        iconView.imageTintList = premium.tintColor?.toInt()?.let { ColorStateList.valueOf(it) }
        titleView.text = premium.content
        descriptionView.text = premium.description
        val resIcon = premium.resIcon
        // A resource icon wins over premium.icon; only when resIcon is null is the image loaded
        // through GlideHolder.
        if (resIcon != null) {
            iconView.setImageResource(resIcon.toInt())
        } else {
            GlideHolder.with(this).load(premium.icon).into(iconView)
        }
    }
}
