/*
 * Renders a horizontal strip of small reaction icons, one per item of a ReactionSet. bindReactions
 * passes the items to syncChildren with a factory that creates and adds a 12dp ReactionIconView
 * and a binder that configures each child and loads its image. Image reactions are cropped into
 * the outline; option reactions may replay their pop. Loading uses the caller's Glide request when
 * given, otherwise a lazily built one with a circular placeholder.
 */
package pdb.app.chat.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import pdb.app.base.R
import unnamed.GlideHolder
import android.graphics.drawable.Drawable
import com.bumptech.glide.RequestBuilder
import unnamed.ReactionImage
import unnamed.ReactionOption
import unnamed.ReactionSet
import unnamed.clipToCircle
import unnamed.dpToPx
import unnamed.lazyNone
import unnamed.syncChildren

class ReactionItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : LinearLayout(context, attrs, defStyleAttr) {
    private val iconSize = 12.dpToPx(context)
    private val spacing = 2.dpToPx(context)
    private val glideRequest: RequestBuilder<Drawable> by lazyNone {
        GlideHolder.with(this@ReactionItemView)
            .asDrawable()
            .placeholder(
                R.drawable.bg_placeholder_circle
            )
    }

    init {
        orientation = HORIZONTAL
        // Children are not clipped, so an icon scaled up to 3× by its pop can draw past this
        // layout's bounds.
        clipChildren = false
        clipToPadding = false
        // Half spacing here plus each icon's half-spacing margins gives one full spacing between
        // neighbouring icons and at both ends.
        setPadding(spacing / 2, spacing, spacing / 2, spacing)
    }

    fun bindReactions(reaction: ReactionSet, requestOverride: RequestBuilder<Drawable>?) {
        this.syncChildren(reaction.items, { parent ->
            val iconView = (ReactionIconView(context)).apply {
                clipToCircle()
                adjustViewBounds = true
            }
            addView(iconView, LayoutParams(iconSize, iconSize).apply {
                marginStart = spacing / 2
                marginEnd = marginStart
            })
            iconView
        }, { child, item ->
            child as ReactionIconView
            if (item is ReactionImage) {
                child.clipToOutline = true
                child.scaleType = ImageView.ScaleType.CENTER_CROP
                (requestOverride ?: glideRequest).load(item.content.image).into(child)

            } else if (item is ReactionOption) {
                child.clipToOutline = false
                 // shouldAnimate replays the pop; otherwise a child now showing a different tag
                 // has any leftover pop cancelled and its scale restored, while the same tag keeps
                 // its current state.
                 if (item.shouldAnimate) {
                     child.animateReaction(item.tag)
                 } else if (child.isDifferentTag(item.tag)) {
                     child.resetAnimation()
                 }
                child.scaleType = ImageView.ScaleType.CENTER_INSIDE
                (requestOverride ?: glideRequest).load(
                    item.image ?: item.defaultImage
                ).into(child)
            }
        })
    }
}
