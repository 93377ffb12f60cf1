/*
 * Base for chat message holders. It builds shared bubble chrome in a MessageItemContainer: reply
 * preview, sync status, reactions, avatar, username and background. Construction sets layout
 * params and wires click, long-click and double-tap on the container. Subclasses call
 * super.bindDataWithPayloads first, then fill their own content view.
 */
package pdb.app.chat.message.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import pdb.app.base.ui.BaseViewHolder
import pdb.app.chat.message.ChatMassageAdapter
import pdb.app.chat.widgets.MessageItemContainer
import pdb.app.common.PrefKeys
import unnamed.Logger
import unnamed.MessageComponents
import unnamed.applyGlideBlur
import unnamed.isDeleted
import unnamed.isPaperPlane
import unnamed.typeLabel

abstract class BaseMessageViewHolder(
    val container: MessageItemContainer,
    private val adapter: ChatMassageAdapter
) : BaseViewHolder<MessageComponents>(container, adapter) {
    init {
         // Rows span the full width and take their height from their content.
         container.layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )
        bindClick(container.chatAvatarView)
        bindClick(container)
        bindClick(container.contentLayout)
        bindLongClick(container.contentLayout)

        bindLongClick(container)
        // safePosition may be null, and then nothing is dispatched. Otherwise the adapter item at
        // that position goes to adapter.listener.
        container.onDoubleTab = {
            safePosition?.let {
                adapter.getItemAt(it)
            }?.let {
                adapter.listener?.invoke(it)
            }
        }
    }

    override fun bindDataWithPayloads(
        data: MessageComponents,
        position: Int,
        payloads: List<Any>?
    ) {
        // Logs the position and runtime class, then returns without binding, so the container
        // keeps whatever it showed before.
        if (data !is MessageComponents.MessageData) {
            Logger.error("Chat", RuntimeException("Wrong type of $position: ${data::class.java.name} -> $data"))
            return
        }
        // Deleted messages get no reply preview. When bindReplyMessage returns false, the first
        // paper-plane attachment is shown as the reply attachment instead.
        container.bindReplyMessage(
            data.message.replyTo.takeIf { !data.message.isDeleted() }, blurName = data.isHidden
        ).takeIf { !it }?.let {
            container.bindReplyAttachment(
                data.message.attachments.firstOrNull { it.isPaperPlane() }, adapter.placeholderRequest
            )
        }
        container.isLTR = !data.isMine
        container.setSyncStatus(data.syncStatus)
        container.showUserAvatar(data.avatarUsers, adapter.placeholderRequest)
        container.setReactions(data.reactions)

        container.chatAvatarView.apply {
            // Shown for another user's first message in a group, or whenever forceShowAvatar is
            // set. Own messages are never LTR, so they need forceShowAvatar.
            visibility =
                if ((container.isLTR && data.isFirstOfGroup) || data.forceShowAvatar) View.VISIBLE else View.GONE
        }.takeIf {
            it.visibility == View.VISIBLE
        }?.run {
            if (data.isHidden) {
                // Hidden senders load through bitmapAvatarRequest with applyGlideBlur(this, 8,
                // true). Visible senders use the plain placeholder request.
                adapter.bitmapAvatarRequest.load(data.message.user.image).applyGlideBlur(this, 8, true)
                    .into(this)
            } else {
                adapter.placeholderRequest.load(data.message.user.image).into(container.chatAvatarView)
            }
        }
        container.chatAvatarView.isEnabled = !data.isHidden

        // A null username clears the label on rows that are not first of their group, so recycled
        // rows lose stale names.
        if (data.isFirstOfGroup && data.showUsername) {
            container.setUsername(
                data.message.id,
                data.message.user.name,
                data.message.user.typeLabel(),
                data.message.user.typeLabel()?.let { PrefKeys.keyOf(it) },
                data.nameTag
            )
        } else {
            container.setUsername(data.message.id, null)
        }

        // No bubble is drawn for content types 2, 4 and 5, for type 1 with no reply id and no
        // paper-plane attachment, or when contentCount is above 0 without refer content. A type 1
        // message with a reply id does get the recycleHelper background.
        container.setContentBackground(
            if ((data.contentType == 2 || data.contentType == 4 || data.contentType == 5)
                || (data.contentType == 1 && data.message.replyMessageId.isNullOrEmpty() && data.message.attachments.none { it.isPaperPlane() })
                || ((data.contentCount ?: 0) > 0 && !container.getHasReferContent())
            ) null else adapter.recycleHelper.createBackground(itemContext, !data.isMine, data.isFirstOfGroup)
        )
    }

    val messageContainer
        get() = container
}
