/*
 * Renders a link-preview chat message inside a MessageItemContainer whose content is clipped to an
 * 18dp rounded outline. Binding takes the first attachment that passes isLinkPreview and fills the
 * title, description and cover from it; the message text below is set on every bind. Clicks on the
 * card views look that attachment up again by adapter position and route to its ogUrl, or to
 * titleLink when ogUrl is null.
 */
package pdb.app.chat.message.holder

import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import pdb.app.base.router.Router
import pdb.app.chat.databinding.ItemChatMessageLinkBinding
import pdb.app.chat.message.ChatMassageAdapter
import pdb.app.chat.widgets.MessageItemContainer
import unnamed.MessageComponents
import unnamed.clipToRoundedOutlineDp
import unnamed.dpToPx
import unnamed.isLinkPreview
import unnamed.setTextAndVisibility

/**
 * 链接预览消息视图（聊天文章/链接分享消息）。
 *
 * 展示链接卡片（图片+标题+正文），主信息区和预览区分别可点击；
 *
 * @property binding 对应的 ViewBinding
 * @property chatAdapter 所属的 [ChatMassageAdapter]
 */
internal class LinkMessageViewHolder(
    val binding: ItemChatMessageLinkBinding,
    private val chatAdapter: ChatMassageAdapter
) : BaseMessageViewHolder(binding.root.context.let { MessageItemContainer(it).also { binding.root.clipToRoundedOutlineDp(18) }.apply { setContent(binding.root) } }, chatAdapter) {

    override fun onItemClick(view: View, position: Int) {
        super.onItemClick(view, position)
        val item = chatAdapter.getItem(position) as MessageComponents.MessageData
        val attachment = item.message.attachments.firstOrNull { it.isLinkPreview() }
        if (attachment != null) {
            // When both ogUrl and titleLink are null, the click stops here without routing.
            val url = attachment.ogUrl ?: attachment.titleLink ?: return
            Router.tryRoute(url)
        }
    }

    init {
        // The three card views send taps to onItemClick, but tvContent only gets a long-press
        // binding, so tapping the plain message text does not open the link.
        binding.tvDescription.bindClick()
        binding.tvTitle.bindClick()
        binding.ivCover.bindClick()
        binding.ivCover.bindLongClick()
        binding.tvTitle.bindLongClick()
        binding.tvDescription.bindLongClick()
        binding.tvContent.bindLongClick()
    }

    override fun bindDataWithPayloads(data: MessageComponents, position: Int, payloads: List<Any>?) {
        super.bindDataWithPayloads(data, position, payloads)

        binding.root.updateLayoutParams<ViewGroup.LayoutParams> {
            // The width is 243/375 of the screen width, minus 12dp. On a 1080px-wide screen, 243 *
            // 1080 / 375 = 699.84, which truncates to 699px before the 12dp (in pixels) is
            // subtracted.
            width = (243 * itemContext.resources.displayMetrics.widthPixels / 375f).toInt() - 12.dpToPx(itemContext)
        }

        val message = (data as MessageComponents.MessageData).message
        val attachment = message.attachments.firstOrNull { it.isLinkPreview() }
        if (attachment != null) {
            binding.tvDescription.setTextAndVisibility(attachment.text)
            binding.tvTitle.setTextAndVisibility(attachment.title)
            // The divider shows only if at least one of the title or description ended up visible.
            binding.vLine.isVisible = listOf(binding.tvDescription, binding.tvTitle).any { it.isVisible }
            chatAdapter.placeholderRequest
                .load(attachment.imageUrl)
                .into(binding.ivCover)
        }
        binding.tvContent.text = message.text
    }
}
