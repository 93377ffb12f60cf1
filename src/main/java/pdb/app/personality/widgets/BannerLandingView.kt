/*
 * Draws a wide landing banner in a RelativeLayout: a cover with 16dp rounded corners, sized to the
 * screen width less 32dp, and a small half-transparent caption under it. The cover size is
 * computed once at construction. A tap routes to targetUrl and then runs onClick; with no URL,
 * nothing happens. dataId is stored here but not read by this class.
 */
package pdb.app.personality.widgets

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.google.android.material.imageview.ShapeableImageView
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.base.wigets.PBDTextView
import unnamed.clipToRoundedOutlineDp
import unnamed.dpToPx
import unnamed.getColorCompat
import unnamed.withAlpha

class BannerLandingView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0,
) : RelativeLayout(context, attributeSet, style) {
    val ivCover = ShapeableImageView(context)
    val tvTitle = PBDTextView(context)

    var targetUrl: String? = null
    var dataId: String? = null
    var onClick: (() -> Unit)? = null

    init {
        ivCover.adjustViewBounds = true
        ivCover.scaleType = ImageView.ScaleType.CENTER_CROP

        ivCover.clipToRoundedOutlineDp(16)

        tvTitle.setTextColor(context.getColorCompat(R.color.gray_02).withAlpha(.5F))
        tvTitle.textSize = 12F

        ivCover.id = View.generateViewId()

        // Full width minus 32dp of margins, with a fixed height ratio
        val maxWidth = resources.displayMetrics.widthPixels - 32.dpToPx()
        // At 3x density, 32dp is 96px, so a 1080px screen gives width 984px and height 984*0.3207
        // = 315px.
        val maxHeight = (maxWidth * 0.3206997084548105).toInt()
        addView(ivCover, LayoutParams(maxWidth, maxHeight))

        run {
            val padding = 4.dpToPx()
            tvTitle.setPadding(tvTitle.paddingLeft, padding, tvTitle.paddingRight, padding)
            addView(tvTitle, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).also {
                // Children with no rules stack at the top-start of a RelativeLayout, so this
                // margin is what drops the caption below the cover.
                it.topMargin = maxHeight
            })
        }

        setOnClickListener {
            // A null targetUrl skips both routing and onClick.
            val url = targetUrl ?: return@setOnClickListener
            Router.tryRoute(Uri.parse(url))
            onClick?.invoke()
        }
    }
}
