/*
 * Draws a footer card: a 64dp rounded icon inset 16dp from the start and top edges, with a
 * semi-bold title placed under it. BannerImageColTwoView fills ivCover, tvTitle and targetUrl and
 * styles the card's outline. A tap routes to targetUrl, and does nothing when no URL is set.
 */
package pdb.app.personality.widgets

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.google.android.material.imageview.ShapeableImageView
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.base.wigets.PBDTextView
import unnamed.clipToRoundedOutlineDp
import unnamed.dpToPx
import unnamed.getColorCompat

class BannerImageRowView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0,
) : FrameLayout(context, attributeSet, style) {
    val ivCover = ShapeableImageView(context)
    val tvTitle = PBDTextView(context)

    var targetUrl: String? = null

    init {
        ivCover.adjustViewBounds = true
        ivCover.scaleType = ImageView.ScaleType.CENTER_CROP

        ivCover.clipToRoundedOutlineDp(8)

        tvTitle.setTextColor(context.getColorCompat(R.color.gray_02))
        tvTitle.setFontWeight(600)
        tvTitle.textSize = 16F

        ivCover.id = View.generateViewId()

        run {
            addView(ivCover, LayoutParams(64.dpToPx(), 64.dpToPx()).also {
                it.marginStart = 16.dpToPx()
                // The top margin copies the 16dp start margin, so the icon is inset equally from
                // both edges.
                it.topMargin = it.marginStart
            })

            run {
                // Title sits below the 64dp icon
                val paddingVertical = 8.dpToPx()
                val paddingHorizontal = 16.dpToPx()
                // The padding works out to 16dp at the start, 8dp on top and 16dp at the bottom;
                // the end padding keeps the view's own value.
                tvTitle.setPadding(paddingHorizontal, paddingVertical, tvTitle.paddingRight, paddingHorizontal)
                addView(tvTitle, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).also {
                    // 80dp is the 16dp top margin plus the 64dp icon height, so the title begins
                    // right under the icon.
                    it.topMargin = 80.dpToPx()
                })
            }
        }

        setOnClickListener {
            val url = targetUrl ?: return@setOnClickListener
            Router.tryRoute(Uri.parse(url))
        }
    }
}
