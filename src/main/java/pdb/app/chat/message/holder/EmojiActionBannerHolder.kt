/*
 * Shows an emoji action banner in the chat list using an EmojiActionBannerView. The constructor
 * sizes the view, rounds its background and registers its positive and negative action views for
 * clicks. Each bind fills the texts from a MessageComponents.EmojiActionBanner.
 */
package pdb.app.chat.message.holder

import android.view.ViewGroup
import androidx.core.view.isVisible
import pdb.app.base.ui.BaseViewHolder
import pdb.app.chat.message.ChatMassageAdapter
import unnamed.MessageComponents
import unnamed.clipToRoundedOutlineDp
import unnamed.setSize
import unnamed.setTextAndVisibility

class EmojiActionBannerHolder(
    private val bannerView: EmojiActionBannerView,
    adapter: ChatMassageAdapter
) : BaseViewHolder<MessageComponents>(bannerView, adapter) {

    init {
        // Sets the banner to full width with wrap-content height, so it spans the list row.
        bannerView.setSize(width = ViewGroup.LayoutParams.MATCH_PARENT, height = ViewGroup.LayoutParams.WRAP_CONTENT)
        bannerView.binding.bg.clipToRoundedOutlineDp(16)
        bindClick(bannerView.actionView)
        bindClick(bannerView.negativeActionView)
    }

    override fun bindDataWithPayloads(
        data: MessageComponents,
        position: Int,
        payloads: List<Any>?
    ) {
        super.bindDataWithPayloads(data, position, payloads)
        // Throws ClassCastException if the adapter pairs this holder with any other component
        // type.
        data as MessageComponents.EmojiActionBanner
        bannerView.binding.run {
            // Tip and both action texts use setTextAndVisibility, while title, subtitle and
            // description are always set directly.
            tvTip.setTextAndVisibility(data.tip)
            tvTitle.text = data.title
            tvSubtitle.text = data.subtitle
            tvDescription.text = data.description
            tvAction.setTextAndVisibility(data.actionText)
            tvNegetiveAction.setTextAndVisibility(data.negativeActionText)
            // The divider shows only when at least one action label is visible. It must run after
            // the two calls above, because it reads the visibility they set.
            divider.isVisible = tvAction.isVisible || tvNegetiveAction.isVisible
        }
    }
}
