/*
 * Builds a vertical tile in code, with a rounded, center-cropped cover above a one-line label that
 * is centered and ellipsized at the end. Every size comes from the itemWidth and itemHeight given
 * to the constructor. Both children are public fields, so callers fill in the image and text after
 * construction.
 */
package pdb.app.profilebase.category

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import pdb.app.base.R
import pdb.app.base.ui.PDBImageView
import pdb.app.base.wigets.PBDTextView
import unnamed.clipToRoundedOutlineDp
import unnamed.dp
import unnamed.dpToPx
import unnamed.getColorCompat

class SubcategoryPager @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0,
    private val itemWidth: Int = 0,
    private val itemHeight: Int = 0,
) : LinearLayout(context, attributeSet, style) {
    val image: PDBImageView = PDBImageView(context).apply {
        adjustViewBounds = true
        scaleType = ImageView.ScaleType.CENTER_CROP
        clipToRoundedOutlineDp(2)
    }
    val tvName: PBDTextView = PBDTextView(context).apply {
        textSize = 12f
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
        setTextColor(context.getColorCompat(R.color.gray_02))
        gravity = Gravity.CENTER
    }

    init {
        orientation = VERTICAL
        // The image height is itemHeight minus 25dp, which is the 17dp label plus its 8dp top
        // margin, so the tile adds up to itemHeight. For example, an itemHeight of 125dp gives a
        // 100dp image.
        addView(
            image,
            LayoutParams(LayoutParams(itemWidth, itemHeight - 25.dp))
        )

        addView(
            tvName,
            LayoutParams(LayoutParams(itemWidth, 17.dp)).apply {
                topMargin = dpToPx(8)
            }
        )
    }
}
