/*
 * Renders a user info card inside a chat conversation, filling it from a
 * MessageComponents.UserInfoCard. The constructor wires click handling, corner clipping and a 12dp
 * upward shift once per holder. bindDataWithPayloads then refreshes every piece of view state on
 * each bind, including pronoun, MBTI, cover, images and description, so a recycled holder keeps
 * nothing from an earlier card. The isRevealed property ties the card's reveal state to whether
 * the root view is enabled.
 */
package pdb.app.chat.message.holder

import android.view.View
import androidx.core.view.isVisible
import pdb.app.base.R as BaseR
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseViewHolder
import pdb.app.base.ui.PDBImageView
import pdb.app.chat.R
import pdb.app.chat.databinding.ItemChatUserInfoCardBinding
import pdb.app.chat.message.ChatMassageAdapter
import unnamed.MessageComponents
import unnamed.applyGlideBlur
import unnamed.clipToRoundedOutlineDp
import unnamed.clipToRoundedOutlineTop
import unnamed.dpToPx
import unnamed.dpToPxPadding
import unnamed.getColorCompat
import unnamed.hasAudioMessages
import unnamed.resetPronoun
import unnamed.setTextAndVisibility
import unnamed.withAlpha

/**
 * 聊天对话中，展示用户信息卡的 ViewHolder
 */
class ChatUserInfoCardViewHolder(
    private val binding: ItemChatUserInfoCardBinding,
    private val adapter: ChatMassageAdapter
) : BaseViewHolder<MessageComponents>(binding.root, adapter) {

    init {
        bindClick(binding.root)
        bindClick(binding.userStateView)
        bindClick(binding.imagesContainer)
        binding.imageBlur.clipToRoundedOutlineDp(4)
        // Moves the card up by 12dp and rounds only its top corners with a 12dp radius.
        binding.root.translationY = (-12).dpToPx().toFloat()
        binding.root.clipToRoundedOutlineTop(12.dpToPx().toFloat())
    }

    /**
     * Each branch looks up the item at the position again and acts only when it is a UserInfoCard.
     * Clicks on any other bound view, such as userStateView, get only the superclass handling.
     */
    override fun onItemClick(view: View, position: Int) {
        super.onItemClick(view, position)
        when (view.id) {
            R.id.layoutItemUser -> {
                val data = adapter.getItemAt(position)
                if (data is MessageComponents.UserInfoCard) {
                    Router.toUser(data.user.id)
                }
            }

            R.id.imagesContainer -> {
                val data = adapter.getItemAt(position)
                if (data is MessageComponents.UserInfoCard) {
                    // Opens the same user page as the layoutItemUser branch, with previewIRLFlag
                    // taken from the card's isIrl.
                    Router.toUser(data.user.id, previewIRLFlag = data.isIrl)
                }
            }
        }
    }

    override fun bindDataWithPayloads(data: MessageComponents, position: Int, payloads: List<Any>?) {
        val item = (data as MessageComponents.UserInfoCard).user
        binding.userStateView.isVisible = false

        // Clears any earlier pronoun state before setting new text, because this view may have
        // been bound to another user.
        binding.tvMBTI.resetPronoun()

        // The relation type is passed only when the relation is marked shown; otherwise null goes
        // in and the link still goes in.
        binding.tvMBTI.setPronounText(
            item.compatibilityRelation?.takeIf { it.shown }?.type,
            item.compatibilityRelation?.link
        )
        binding.tvMBTI.setTextEmptyGone(item.mbti())

        // Reveal state drives three things: the cover is clickable only while not revealed, the
        // reveal view's mode, and through the isRevealed setter the root's enabled state.
        binding.coverView.isEnabled = !data.isRevealed
        binding.revealView.setInRevealMode(data.isRevealed)
        this.isRevealed = data.isRevealed
        // Revealed cards load the cover through applyGlideBlur, while unrevealed ones load it
        // plainly. Both use the default avatar placeholder.
        if (data.isRevealed) {
            val request = adapter.drawableAvatarRequest.load(item.coverUrl())
                .placeholder(BaseR.drawable.ic_default_avatar)
            request.applyGlideBlur(binding.coverView.cover, 8, true)
                .into(binding.coverView.cover)
        } else {
            adapter.drawableAvatarRequest.load(item.coverUrl()).placeholder(BaseR.drawable.ic_default_avatar)
                .into(binding.coverView.cover)
        }
        // The voice badge shows when audioMessages() is non-null and non-empty.
        binding.coverView.hasVoice = !item.audioMessages().isNullOrEmpty()
        binding.revealView.bindUserName(item)
        binding.viewOnline.isVisible = data.isOnline
        // IRL cards show the latest IRL images at a 1.8 height ratio, and others show post images
        // at 1.0. The callbacks take image views from the adapter's shared pool and give them back
        // to it.
        binding.imagesContainer.showImages(
            if (data.isIrl) item.latestIRLImages else item.latestPostImages,
            adapter.placeholderRequest.placeholder(BaseR.color.common_placeholder_color),
            viewPools = { adapter.viewHolderPool.acquire() as PDBImageView? },
            recycle = { view -> (view as? PDBImageView)?.let { adapter.viewHolderPool.release(it) } },
            heightRatio = if (data.isIrl) 1.8f else 1.0f
        )
        // This must run after showImages, since it reads the container visibility that call has
        // just set. The blur is shown only when the card is revealed and images are visible.
        binding.imageBlur.isVisible = data.isRevealed && binding.imagesContainer.visibility == View.VISIBLE

        val behaviour = item.behaviour()
        // With no prompt the bio is shown in gray_04 with zero left padding. Every branch sets
        // background, color and left padding again so recycled views lose the styling of earlier
        // binds.
        if (behaviour?.prompt.isNullOrEmpty()) {
            binding.tvDesc.setTextAndVisibility(item.bio)
            binding.tvDesc.background = null
            binding.tvDesc.setTextColor(itemContext.getColorCompat(BaseR.color.gray_04))
            binding.tvDesc.setPadding(0, binding.tvDesc.paddingTop, binding.tvDesc.paddingRight, binding.tvDesc.paddingBottom)
        } else {
            binding.tvDesc.setTextAndVisibility(behaviour?.prompt)

            // Common prompts get a pbdgreen_04 background at 5% alpha, pbdgreen_05 text and 4dp
            // left padding.
            if (behaviour?.isCommon == true) {
                binding.tvDesc.setBackgroundColor(
                    withAlpha(
                        itemContext.getColorCompat(BaseR.color.pbdgreen_04), 0.05f
                    )
                )
                binding.tvDesc.setTextColor(itemContext.getColorCompat(BaseR.color.pbdgreen_05))
                binding.tvDesc.setPadding(4.dpToPxPadding(), binding.tvDesc.paddingTop, binding.tvDesc.paddingRight, binding.tvDesc.paddingBottom)
            } else {
                binding.tvDesc.background = null;
                binding.tvDesc.setTextColor(itemContext.getColorCompat(BaseR.color.gray_04))
                binding.tvDesc.setPadding(0, binding.tvDesc.paddingTop, binding.tvDesc.paddingRight, binding.tvDesc.paddingBottom)
            }
        }
    }

    /**
     * The setter disables the root while the card is revealed, so root clicks stop being
     * dispatched to onItemClick.
     */
    var isRevealed = false
        set(value) {
            binding.root.isEnabled = !value
            field = value
        }
}
