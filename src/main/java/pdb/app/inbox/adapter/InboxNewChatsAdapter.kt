/*
 * Lists new-chat entries as a diff-based async adapter whose items are told apart by class and
 * mapped to four view holders. getItemViewType picks a code from the item's class, and
 * onCreateViewHolder turns that same code back into a holder, so the two tables must stay in step.
 * Each holder sets its layout params and click handling once in init and fills its views in
 * bindDataWithPayloads. The contacts, bubbling and hint holders show fixed content whatever item
 * they receive.
 */
package pdb.app.inbox.adapter

import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import pdb.app.base.R
import pdb.app.base.ui.BaseAsyncAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.inbox.databinding.ItemInboxBubbilingHintBinding
import pdb.app.inbox.databinding.ItemInboxNewRequestBinding
import unnamed.NewChatItem
import unnamed.clipToCircle
import unnamed.clipToRoundedOutlineDp
import unnamed.dp
import unnamed.getColorCompat

class InboxNewChatsAdapter : BaseAsyncAdapter<NewChatItem>(object : DiffUtil.ItemCallback<NewChatItem>() {
    /**
     * Entries with the same id count as the same entry, so DiffUtil moves or updates their row
     * instead of removing it and inserting a new one.
     */
    override fun areItemsTheSame(oldItem: NewChatItem, newItem: NewChatItem): Boolean {
        return oldItem.getId() == newItem.getId()
    }

    /**
     * Equality decides whether an entry with a matching id must be rebound.
     */
    override fun areContentsTheSame(oldItem: NewChatItem, newItem: NewChatItem): Boolean {
        return oldItem == newItem
    }

}) {
    companion object {
    }

    // Requests map to 0, and the three fixed entries take the top three Int values, so their codes
    // cannot collide with 0. An item of any other class throws.
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is RequestItem -> 0
            is BubblingHintItem -> Int.MAX_VALUE - 2
            is BubblingItem -> Int.MAX_VALUE - 1
            is ContactsItem -> Int.MAX_VALUE
            else -> throw NoWhenBranchMatchedException()
        }
    }

    // Each branch mirrors a code from getItemViewType; a code it does not know ends in a
    // RuntimeException naming the value.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<NewChatItem> {
        return when (viewType) {
            Int.MAX_VALUE - 2 -> BubblingHintViewHolder(
                ItemInboxBubbilingHintBinding.inflate(
                    requireLayoutInflater(),
                    parent,
                    false
                ), this
            )
            // Bubbling and contacts entries share the TextCover view, which is built in code
            // rather than inflated, and differ only in styling and text.
            Int.MAX_VALUE - 1 -> BubblingViewHolder(
                TextCover(parent.context), this
            )
            Int.MAX_VALUE -> ContactsViewHolder(
                TextCover(parent.context), this
            )
            0 -> RequestViewHolder(ItemInboxNewRequestBinding.inflate(
                requireLayoutInflater(),
                parent,
                false
            ), this)
            else -> throw RuntimeException("Unknown viewType($viewType) for InboxNewChatsAdapter")
        }
    }

    class RequestViewHolder(
        val binding: ItemInboxNewRequestBinding,
        val adapter: InboxNewChatsAdapter
    ) : BaseViewHolder<NewChatItem>(binding.root, adapter) {
        init {
            bindClick(binding.root)
            binding.ivCover.clipToCircle()
            binding.badge.applyStyle(
                itemView.context.getColorCompat(R.color.sematic_notification),
                itemView.context.getColorCompat(R.color.white)
            )
            // Replacing the root's layout params with wrap-content RecyclerView params gives 12dp
            // side margins and a 2dp top gap. The contacts and bubbling holders use the same
            // values, so the entries line up.
            binding.root.layoutParams = RecyclerView.LayoutParams(-2, -2).apply {
                marginStart = 12.dp
                marginEnd = 12.dp
                topMargin = 2.dp
            }
        }

        override fun bindDataWithPayloads(data: NewChatItem, position: Int, payloads: List<Any>?) {
        }
    }

    class ContactsViewHolder(
        private val cover: TextCover,
        val adapter: InboxNewChatsAdapter
    ) : BaseViewHolder<NewChatItem>(cover, adapter) {

        init {
            bindClick(cover)
            cover.layoutParams = RecyclerView.LayoutParams(-2, -2).apply {
                marginStart = 12.dp
                marginEnd = 12.dp
                topMargin = 2.dp
            }
            cover.textView.clipToCircle()
            // Content is constant: the same symbol and the contacts string are shown whatever item
            // is bound.
            cover.textView.setBackgroundResource(pdb.app.inbox.R.drawable.bg_inbox_contacts)
        }


        override fun bindDataWithPayloads(data: NewChatItem, position: Int, payloads: List<Any>?) {
            cover.textView.text = "😼"
            cover.tvName.text = itemView.context.getText(pdb.app.wording.R.string.contacts)
        }
    }

    class BubblingViewHolder(
        private val cover: TextCover,
        val adapter: InboxNewChatsAdapter
    ) : BaseViewHolder<NewChatItem>(cover, adapter) {

        init {
            bindClick(cover)
            cover.layoutParams = RecyclerView.LayoutParams(-2, -2).apply {
                marginStart = 12.dp
                marginEnd = 12.dp
                topMargin = 2.dp
            }
            cover.textView.clipToCircle()
            // Instead of a background, this holder draws a drawable in the foreground over the
            // circle-clipped text.
            cover.textView.foreground = ContextCompat.getDrawable(itemView.context, R.drawable.border_cirder)
        }

        override fun bindDataWithPayloads(data: NewChatItem, position: Int, payloads: List<Any>?) {
            cover.textView.text = "\uD83D\uDC23"
            cover.tvName.text = "???"
        }
    }

    class BubblingHintViewHolder(
        val binding: ItemInboxBubbilingHintBinding,
        val adapter: InboxNewChatsAdapter
    ) : BaseViewHolder<NewChatItem>(binding.root, adapter) {
        init {
            bindClick(binding.root)
            binding.root.clipToRoundedOutlineDp(12)
            // The hint has a fixed 60dp height and no side margins, unlike the other holders.
            binding.root.layoutParams = RecyclerView.LayoutParams(-2, 60.dp).apply {
                topMargin = 2.dp
            }
        }

        override fun bindDataWithPayloads(data: NewChatItem, position: Int, payloads: List<Any>?) {
            binding.tvTitle.setText(pdb.app.wording.R.string.inbox_bubbling_hint_title)
            binding.tvSubtitle.setText(pdb.app.wording.R.string.inbox_bubbling_hint_subtitle)
        }

    }
}
