/*
 * Draws a horizontal banner row in a RelativeLayout: a bordered, rounded cover on the start side,
 * a title beside its top and a faded extra line beside its bottom. The cover width scales with the
 * screen and its height keeps a 3:2 ratio, both fixed at construction. The two text views place
 * themselves through rules that point at the cover's generated id. Callers fill the cover, the
 * texts and targetUrl. A tap routes to targetUrl and then calls onClick, but only when a URL is
 * set.
 */
package pdb.app.personality.widgets

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.google.android.material.imageview.ShapeableImageView
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.base.wigets.PBDTextView
import unnamed.clipToRoundedOutlineDp
import unnamed.dpToPx
import unnamed.getColorCompat
import unnamed.withAlpha

class BannerRowView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0,
) : RelativeLayout(context, attributeSet, style) {
    val ivCover = ShapeableImageView(context)
    val tvTitle = PBDTextView(context)
    val tvExtra = PBDTextView(context)

    var targetUrl: String? = null
    var onClick:(() -> Unit)? = null

    init {
        ivCover.adjustViewBounds = true
        ivCover.scaleType = ImageView.ScaleType.CENTER_CROP
        ivCover.foreground = ContextCompat.getDrawable(context, R.drawable.border_radius_8)

        ivCover.clipToRoundedOutlineDp(8)

        tvTitle.setTextColor(context.getColorCompat(R.color.gray_02))
        tvTitle.setFontWeight(500)
        tvTitle.textSize = 16F

        tvExtra.setTextColor(context.getColorCompat(R.color.gray_02).withAlpha(.5F))
        tvExtra.textSize = 12F

        // The id has to exist before the END_OF and ALIGN_BOTTOM rules below refer to it; without
        // it the rules would have no anchor.
        ivCover.id = View.generateViewId()

        run {
            val maxWidth = (resources.displayMetrics.widthPixels * 163.5 / 375).toInt()
            // On a 720px screen this gives 720*163.5/375 = 313px wide and 313*0.6666667 = 208px
            // high.
            addView(ivCover, LayoutParams(maxWidth, (maxWidth * 0.6666667f).toInt()))

            // Title and extra text sit to the end of the cover, the extra one aligned to its bottom
            run {
                val padding = 4.dpToPx()
                tvTitle.setPadding(tvTitle.paddingLeft, padding, tvTitle.paddingRight, padding)
                addView(tvTitle, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).also {
                    // MATCH_PARENT together with END_OF makes the title fill the space from the
                    // cover's end to this view's end.
                    it.addRule(END_OF, ivCover.id)
                    it.marginStart = 16.dpToPx()
                })
            }
            run {
                val padding = 4.dpToPx()
                tvExtra.setPadding(tvExtra.paddingLeft, padding, tvExtra.paddingRight, padding)
                addView(tvExtra, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).also {
                    it.addRule(END_OF, ivCover.id)
                    // ALIGN_BOTTOM lines up the extra text's bottom edge with the cover's, so it
                    // sits low while the title stays at the top.
                    it.addRule(ALIGN_BOTTOM, ivCover.id)
                    it.marginStart = 16.dpToPx()
                })
            }
        }

        setOnClickListener {
            // With no targetUrl, the tap returns here before routing or onClick.
            val url = targetUrl ?: return@setOnClickListener
            Router.tryRoute(Uri.parse(url))
            onClick?.invoke()
        }
    }
}
