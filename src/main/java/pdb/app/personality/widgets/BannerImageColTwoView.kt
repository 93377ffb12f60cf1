/*
 * Lays out one or two footer cards side by side, each a BannerImageRowView with 8dp rounded
 * corners, a background colour and a border. bind writes each card's title and link and loads its
 * image. The second card is created on first need, pinned to the end edge, and hidden when no
 * second footer is given. Card width is recomputed from the screen width on every bind but takes
 * effect only when a card is first added.
 */
package pdb.app.personality.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import pdb.app.base.R
import pdb.app.repo.typology.BannerFooter
import unnamed.GlideHolder
import unnamed.clipToRoundedOutlineDp

class BannerImageColTwoView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0,
) : FrameLayout(context, attributeSet, style) {
    private val colOne = BannerImageRowView(context)
    private var colTwo: BannerImageRowView? = null

    init {
        colOne.clipToRoundedOutlineDp(8)
        colOne.setBackgroundResource(R.color.bg_02)
        colOne.foreground = ContextCompat.getDrawable(context, R.drawable.border_radius_8)
    }

    fun bind(one: BannerFooter, two: BannerFooter?) {
        // On a 1080px screen this is 1080*163.5/375 = 470px, so two cards leave a gap between
        // them.
        val maxwidth = (resources.displayMetrics.widthPixels * 163.5 / 375).toInt()
        // The first card is attached only on the first bind; later binds just refill it.
        if (colOne.parent == null) {
            addView(colOne, LayoutParams(maxwidth, LayoutParams.WRAP_CONTENT))
        }
        colOne.tvTitle.text = one.title
        colOne.targetUrl = one.targetLink
        loadFooterImage(colOne.ivCover, one)

        if (two == null) {
            // Hidden, not removed, so a later two-item bind reuses the same card.
            colTwo?.isVisible = false
        } else {
            if (colTwo == null) {
                colTwo = BannerImageRowView(context).apply {
                    this.clipToRoundedOutlineDp(8)
                    setBackgroundResource(R.color.bg_02)
                    foreground = ContextCompat.getDrawable(context, R.drawable.border_radius_8)
                }
                // Gravity END pushes the second card to the opposite edge from the first, which
                // keeps the default start gravity.
                addView(colTwo, LayoutParams(maxwidth, LayoutParams.WRAP_CONTENT).also { it.gravity = Gravity.END })
            }
            colTwo!!.isVisible = true
            colTwo!!.tvTitle.text = two.title
            colTwo!!.targetUrl = two.targetLink
            loadFooterImage(colTwo!!.ivCover, two)
        }
    }

    // Falls back to a bundled icon when the footer has no picture
    private fun loadFooterImage(
        view: ImageView,
        footer: BannerFooter,
    ) {
        // The elvis branch runs when image or its picURL is null, and then picks a bundled
        // drawable instead of loading a URL.
        footer.image?.picURL?.let {
            GlideHolder.with(this)
                .load(it)
                .into(view)
        } ?: run {
            // Only the exact type string browserVersion gets the browser icon; any other value
            // gets the community guideline icon.
            if (footer.type == "browserVersion") {
                view.setImageResource(pdb.app.personality.R.drawable.ic_switch_to_browser)
            } else {
                view.setImageResource(pdb.app.personality.R.drawable.ic_footer_community_guideline)
            }
        }
    }
}
