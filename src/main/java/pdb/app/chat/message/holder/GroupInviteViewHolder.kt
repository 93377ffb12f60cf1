/*
 * Shows a group chat invitation message inside a MessageItemContainer with 18dp rounded corners.
 * BaseMessageViewHolder supplies the shared message behavior, and this holder adds click routing
 * and the invitation content. On bind it sizes the image from the screen width, chooses a text
 * color by sender, and fills the image, title, content and footer from the message.
 */
package pdb.app.chat.message.holder

import android.view.View
import android.view.ViewGroup
import pdb.app.base.R as BaseR
import pdb.app.base.router.Router
import pdb.app.chat.R
import pdb.app.chat.databinding.ItemGroupChatInviteBinding
import pdb.app.chat.message.ChatMassageAdapter
import pdb.app.chat.widgets.MessageItemContainer
import unnamed.MessageComponents
import unnamed.clipToRoundedOutlineDp
import unnamed.getColorCompat
import unnamed.getGroupChatInvitationContent
import unnamed.getGroupChatInvitationFooter
import unnamed.getGroupChatInvitationJumpLink
import unnamed.getGroupChatInvitationPicUrl
import unnamed.getGroupChatInvitationTitle
import unnamed.setTextAndVisibility

class GroupInviteViewHolder(
    private val binding: ItemGroupChatInviteBinding,
    private val adapter: ChatMassageAdapter,
) : BaseMessageViewHolder(
    MessageItemContainer(binding.root.context).apply {
        binding.root.clipToRoundedOutlineDp(18)
        setContent(binding.root)
    },
    adapter
) {

    init {
        bindClick(binding.root)
        bindLongClick(binding.root)
    }

    override fun onItemClick(view: View, position: Int) {
        super.onItemClick(view, position)
        // Clicks on the avatar are left to the superclass alone.
        if (view.id == R.id.chatMsgAvatarView) return
        // Each missing piece returns without routing: a non-MessageData item, a null message or no
        // jump link.
        val messageData = adapter.getItemAt(position) as? MessageComponents.MessageData ?: return
        val message = messageData.message ?: return
        val jumpLink = getGroupChatInvitationJumpLink(message) ?: return
        Router.tryRoute(jumpLink)
    }

    override fun bindDataWithPayloads(data: MessageComponents, position: Int, payloads: List<Any>?) {
        super.bindDataWithPayloads(data, position, payloads)
        binding.apply {
            binding.ivImage.run {
                val params = layoutParams as ViewGroup.LayoutParams
                // The image width is 259/375 of the screen width and the height is 100/259 of that
                // width. For example, a 1080px-wide screen gives 745 by 287 px.
                params.width = (itemContext.resources.displayMetrics.widthPixels * 259 / 375f).toInt()
                params.height = (params.width * 100 / 259f).toInt()
                layoutParams = params
            }
            // Text is gray_02 on the user's own messages and white on others'.
            val color =
                if ((data as MessageComponents.MessageData).isMine) {
                    itemContext.getColorCompat(BaseR.color.gray_02)
                } else {
                    itemContext.getColorCompat(BaseR.color.white)
                }
            tvTitle.setTextColor(color)
            tvContent.setTextColor(color)
            tvFooter.setTextColor(color)
            // The message may be null, and it is passed as-is to each invitation getter.
            val msg = (data as MessageComponents.MessageData).message
            adapter.placeholderRequest.load(getGroupChatInvitationPicUrl(msg))
                .into(ivImage)
            tvTitle.setTextAndVisibility(getGroupChatInvitationTitle(msg))
            tvContent.setTextAndVisibility(getGroupChatInvitationContent(msg))
            tvFooter.setTextAndVisibility(getGroupChatInvitationFooter(msg))
        }
    }
}
