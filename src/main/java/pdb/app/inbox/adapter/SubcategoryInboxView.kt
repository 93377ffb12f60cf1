/*
 * Shows a subcategory as a compact card: a 30dp cover on the left, a first row with a 16dp
 * category icon followed by the name, and a labels row beneath. The layout is fixed in init with
 * start and top margins inside a padded FrameLayout. bind loads both images through the caller's
 * Glide builder, toggles the icon and passes the item's labels to LabelsView.
 */
package pdb.app.inbox.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.core.view.setPadding
import com.bumptech.glide.RequestBuilder
import pdb.app.base.R
import pdb.app.base.wigets.LabelsView
import pdb.app.base.wigets.PBDTextView
import unnamed.ProfileListsItem
import unnamed.SubcategoryItem
import unnamed.clipToRoundedOutlineDp
import unnamed.dp
import unnamed.getColorCompat

class SubcategoryInboxView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = -1
) : FrameLayout(context, attrs, defStyle) {
    private val catIconView = ImageView(context)
    private val coverView = ImageView(context)
    private val titleView = PBDTextView(context)
    private val labelsView = LabelsView(context)

    init {
        titleView.let {
            it.setTextSize(12f)
            it.setMaxLines(1)
            it.ellipsize = TextUtils.TruncateAt.END
            it.setTextColor(context.getColorCompat(R.color.gray_02))
            it.setFontWeight(500)
        }

        val p = 6.dp(context)
        setPadding(p)
        val iconSize = 30.dp(context)
        coverView.clipToRoundedOutlineDp(-1)
        catIconView.let {
            it.adjustViewBounds = true
            it.scaleType = ImageView.ScaleType.CENTER_INSIDE
            // The tint is gray_02, matching the title colour beside it.
            it.imageTintList =
                ColorStateList.valueOf(context.getColorCompat(R.color.gray_02))
        }
        addView(coverView, LayoutParams(iconSize, iconSize))
        addView(titleView, LayoutParams(-2, -2).apply {
            // The title starts at 52dp, which is the 36dp text column plus the 16dp category icon,
            // so both share the first row.
            marginStart = 52.dp(context)
        })
        addView(catIconView, LayoutParams(16.dp(context), 16.dp(context)).apply {
            marginStart = 36.dp(context)
        })
        addView(labelsView, LayoutParams(-2, -2).apply {
            // Labels start at the 36dp text column, below the first row, 18dp from the top.
            topMargin = 18.dp(context)
            marginStart = 36.dp(context)
        })
        clipToRoundedOutlineDp(4)
        setBackgroundResource(R.color.window_bg)
    }

    fun bind(
        profileListsItem: SubcategoryItem,
        glide: RequestBuilder<Drawable>,
    ) {
        glide.load(profileListsItem.coverUrl())
            .into(coverView)

        glide.load(profileListsItem.catUrl())
            .into(catIconView)
        // The category icon is shown only when catUrl has text.
        catIconView.isVisible = profileListsItem.catUrl().isNullOrEmpty().not()
        titleView.text = profileListsItem.name()
        labelsView.updateLabels(profileListsItem.label(context))
    }

}
