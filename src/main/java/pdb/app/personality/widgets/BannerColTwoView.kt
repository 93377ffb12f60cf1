/*
 * Shows one or two banner tiles side by side in a FrameLayout, each a BannerGridView. bind
 * attaches the first tile on its first call. The second tile is created only when a second item
 * arrives, pinned to the end edge, and hidden when a later bind has none. Every tile gets its
 * title, link and cover from a LinkItem, and a tap on either tile ends in this view's own onClick.
 */
package pdb.app.personality.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import androidx.core.view.isVisible
import unnamed.LinkItem
import unnamed.GlideHolder

class BannerColTwoView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0,
) : FrameLayout(context, attributeSet, style) {
    private val colOne = BannerGridView(context)
    var colTwo: BannerGridView? = null

    var onClick: (() -> Unit)? = null

    fun bind(one: LinkItem, two: LinkItem?) {
        // The first tile is attached only once, so repeated bind calls refill the same view
        // instead of stacking duplicates.
        if (colOne.parent == null) {
            addView(colOne)
        }
        // The lambda reads onClick at tap time, so a callback assigned after bind is still used;
        // BannerGridView calls it only after routing a non-null URL.
        colOne.onClick = { onClick?.invoke() }
        colOne.tvTitle.text = one.title
        colOne.targetUrl = one.targetUrl
        GlideHolder.with(this)
            .load(one.imageUrl)
            .into(colOne.ivCover)

        if (two == null) {
            // The tile is hidden rather than removed, so a later bind with two items reuses it
            // without building it again.
            colTwo?.isVisible = false
        } else {
            // The second column is created lazily and pinned to the end edge
            if (colTwo == null) {
                colTwo = BannerGridView(context).also {
                    val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                    params.gravity = Gravity.END
                    addView(it, params)
                }
            }
            colTwo!!.isVisible = true
            colTwo!!.onClick = { onClick?.invoke() }
            colTwo!!.tvTitle.text = two.title
            colTwo!!.targetUrl = two.targetUrl
            GlideHolder.with(colTwo!!)
                .load(two.imageUrl)
                .into(colTwo!!.ivCover)
        }
    }
}
