/*
 * Draws a banner tile: a rounded, bordered cover image with a one-line, ellipsized title under it.
 * The cover size is fixed once at construction from the screen width. In the FrameLayout, the
 * title is pushed below the cover by a top margin equal to the cover height. Callers fill ivCover,
 * tvTitle and targetUrl. A tap routes to targetUrl and then runs onClick.
 */
package pdb.app.personality.widgets

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.google.android.material.imageview.ShapeableImageView
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.base.wigets.PBDTextView
import unnamed.clipToRoundedOutlineDp
import unnamed.dpToPx
import unnamed.getColorCompat

class BannerGridView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0,
) : FrameLayout(context, attributeSet, style) {
    val ivCover = ShapeableImageView(context)
    val tvTitle = PBDTextView(context)

    var targetUrl: String? = null
    var onClick: (() -> Unit)? = null

    init {
        ivCover.adjustViewBounds = true
        ivCover.scaleType = ImageView.ScaleType.CENTER_CROP
        ivCover.foreground = ContextCompat.getDrawable(context, R.drawable.border_radius_8)

        ivCover.clipToRoundedOutlineDp(8)

        tvTitle.setTextColor(context.getColorCompat(R.color.gray_02))
        tvTitle.textSize = 16F

        ivCover.id = View.generateViewId()

        run {
            // Cover width scales with the screen width, height keeps a 3:2 ratio
            val maxWidth = (resources.displayMetrics.widthPixels * 163.5 / 375).toInt()
            val maxHeight = (maxWidth * 0.6666667f).toInt()
            // On a 1080px-wide screen, width is 1080*163.5/375 = 470px and height 470*0.6666667 =
            // 313px.
            addView(ivCover, LayoutParams(maxWidth, maxHeight))

            run {
                val padding = 4.dpToPx()
                tvTitle.setPadding(tvTitle.paddingLeft, padding, tvTitle.paddingRight, padding)
                tvTitle.maxLines = 1
                tvTitle.ellipsize = TextUtils.TruncateAt.END
                val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                // FrameLayout places children at the top-left by default, so this margin is what
                // puts the title just below the cover instead of over it.
                params.topMargin = maxHeight
                addView(tvTitle, params)
            }
        }

        setOnClickListener {
            // With no target URL, the tap is swallowed: neither routing nor onClick runs.
            val url = targetUrl ?: return@setOnClickListener
            Router.tryRoute(Uri.parse(url))
            onClick?.invoke()
        }
    }
}
