/*
 * Tells DiffUtil which old and new chat list entries are the same row, and whether a matched row
 * needs rebinding. Both methods first reject pairs whose runtime classes differ, so the later
 * casts of newItem to oldItem's type cannot fail. Identity comes from ids for messages, local
 * images and user cards, while any two date separators or request footers count as one row and the
 * rest fall back to equals. The content checks compare only selected fields, so changes elsewhere
 * do not rebind a row.
 */
package pdb.app.chat.message

import androidx.recyclerview.widget.DiffUtil
import unnamed.MessageComponents
import unnamed.MessageComponents.ChatHeaderItem
import unnamed.MessageComponents.DateSeparator
import unnamed.MessageComponents.Footer
import unnamed.MessageComponents.LocalImage
import unnamed.MessageComponents.MessageData
import unnamed.MessageComponents.RequestFooterItem
import unnamed.MessageComponents.SimpleContentModel
import unnamed.MessageComponents.UserInfoCard
import unnamed.isDeleted

class ChatMessageDiffCallback : DiffUtil.ItemCallback<MessageComponents>() {

    override fun areItemsTheSame(
        oldItem: MessageComponents,
        newItem: MessageComponents
    ): Boolean {
        // Items of different classes are never the same row, even if both carry the same id.
        if (oldItem::class.java != newItem::class.java) return false
        // DateSeparator and RequestFooterItem return true for any pair. As a result, two
        // separators are matched as one row, and a changed date shows up as a content change
        // rather than a remove and an insert.
        return when (oldItem) {
            is MessageData -> (oldItem.message.id == (newItem as MessageData).message.id)
            is LocalImage -> oldItem.localId == (newItem as LocalImage).localId
            is DateSeparator -> true
            is RequestFooterItem -> true
            is UserInfoCard -> (oldItem.userInfo.id == (newItem as UserInfoCard).userInfo.id)
            is ChatHeaderItem -> newItem == oldItem
            is Footer -> newItem == oldItem
            is SimpleContentModel -> newItem == oldItem
            else -> newItem == oldItem
        }
    }

    override fun areContentsTheSame(oldItem: MessageComponents, newItem: MessageComponents): Boolean {
        // Same class guard as above. Past it, RequestFooterItem always counts as unchanged, so a
        // new footer value never rebinds its row.
        if (oldItem::class.java != newItem::class.java) return false
        return when (oldItem) {
            is MessageData -> {
                // Only these fields cause a rebind. A new reaction makes reactions unequal and
                // rebinds the row, while a change to a message field not listed here does not. The
                // group position and first/last flags are included, so a row rebinds when its
                // place in its group changes even if its text is the same.
                val newData = newItem as MessageData
                (newData.user == oldItem.user
                        && newData.message.text == oldItem.message.text
                        && newData.message.i18n == oldItem.message.i18n
                        && newData.quote == oldItem.quote
                        && newData.status == oldItem.status
                        && newData.message.attachments == oldItem.message.attachments
                        && newData.reactions == oldItem.reactions
                        && newData.groupPosition == oldItem.groupPosition
                        && newData.isFirstInGroup == oldItem.isFirstInGroup
                        && newData.isLastInGroup == oldItem.isLastInGroup
                        && newData.message.isDeleted() == oldItem.message.isDeleted())
            }

            is LocalImage -> {
                // Progress is compared exactly, so each step, for example from 40 to 41, counts as
                // a change and rebinds the row.
                val newData = newItem as LocalImage
                (newData.syncStatus == oldItem.syncStatus
                        && newData.progress == oldItem.progress
                        && newData.timestamp == oldItem.timestamp
                        && newData.uri == oldItem.uri)
            }

            is DateSeparator -> {
                (newItem as DateSeparator).date == oldItem.date
            }

            is RequestFooterItem -> true
            is UserInfoCard -> {
                // Only follow status, subtitle, block status, last seen, cover URL and the
                // expanded flag are checked. Other changes to userInfo do not rebind the card.
                val newData = newItem as UserInfoCard
                val oldInfo = oldItem.userInfo
                (newData.userInfo.followStatus() == oldInfo.followStatus()
                        && newData.subtitle == oldItem.subtitle
                        && newData.userInfo.blockStatus() == oldInfo.blockStatus()
                        && newData.userInfo.lastSeen() == oldInfo.lastSeen()
                        && newData.userInfo.coverUrl() == oldInfo.coverUrl()
                        && newData.isExpanded == oldItem.isExpanded)
            }

            is ChatHeaderItem -> newItem == oldItem
            is Footer -> newItem == oldItem
            is SimpleContentModel -> newItem == oldItem
            else -> newItem == oldItem
        }
    }
}
