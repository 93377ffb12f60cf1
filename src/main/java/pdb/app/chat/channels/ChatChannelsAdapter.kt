/*
 * Lists chat rows of two kinds: channels drawn by a Compose row, and one placeholder text row.
 * Each row is keyed by its channel cid or by a fixed key. The diff matches channels by cid and
 * also compares the locally set mute state, which data-class equality skips. Taps and long presses
 * are read from the composable and sent to the adapter's listeners with the holder's position at
 * that moment.
 */
package pdb.app.chat.channels

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import pdb.app.base.ui.BaseAsyncAdapter
import pdb.app.base.ui.BaseViewHolder
import unnamed.ChatChannelRow
import unnamed.OnItemChildClickListener

/**
 * Channel list of the chats, requests and expired chats pages. A tap goes to [callback] as an
 * item click; a long press goes to [clickListener] as a child click on the row, so the page can
 * open the channel menu.
 */
class ChatChannelsAdapter : BaseAsyncAdapter<ChatListItem>(Diff) {

    override fun getItemViewType(position: Int): Int =
        if (getItem(position) is ChatListItem.ChatListPlaceholder) TYPE_PLACEHOLDER else TYPE_CHANNEL

    override fun keyOf(position: Int): String = when (val item = getItem(position)) {
        is ChatListItem.ChatChannel -> item.getChannelId()
        // The placeholder is a single object, so one fixed key is enough for it.
        ChatListItem.ChatListPlaceholder -> "placeholder"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<ChatListItem> =
        if (viewType == TYPE_PLACEHOLDER) {
            PlaceholderHolder(TextView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                gravity = Gravity.CENTER_VERTICAL
                // setPadding takes pixels, so these are raw pixel values that do not scale with
                // screen density.
                setPadding(48, 36, 48, 36)
                text = context.getString(pdb.app.wording.R.string.chat_banner_request_sent_title)
            }, this)
        } else {
            ChannelHolder(ComposeView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // The composition is disposed with the view tree's lifecycle, not when the holder
                // is recycled, so a reused row keeps its composition and only gets new content.
                setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            }, this)
        }

    private class PlaceholderHolder(view: TextView, adapter: ChatChannelsAdapter) :
        BaseViewHolder<ChatListItem>(view, adapter) {
        init {
            // Only the placeholder binds its view through the base holder; channel rows get their
            // clicks from the composable.
            bindClick(view)
        }
    }

    private class ChannelHolder(
        private val composeView: ComposeView,
        private val adapter: ChatChannelsAdapter,
    ) : BaseViewHolder<ChatListItem>(composeView, adapter) {

        override fun bindDataWithPayloads(data: ChatListItem, position: Int, payloads: List<Any>?) {
            val item = data as? ChatListItem.ChatChannel ?: return
            composeView.setContent {
                // safePosition is read when the row is tapped, so a row that moved since binding
                // reports its current position. A long press reaches clickListener only when it is
                // an OnItemChildClickListener.
                ChatChannelRow(
                    item = item,
                    onClick = { safePosition?.let { adapter.callback?.onItemClick(adapter, composeView, it) } },
                    onLongPress = {
                        safePosition?.let { (adapter.clickListener as? OnItemChildClickListener)?.onItemChildClick(adapter, composeView, it) }
                    },
                )
            }
        }
    }

    private object Diff : DiffUtil.ItemCallback<ChatListItem>() {
        override fun areItemsTheSame(oldItem: ChatListItem, newItem: ChatListItem): Boolean =
            oldItem === newItem || oldItem is ChatListItem.ChatChannel && newItem is ChatListItem.ChatChannel &&
                oldItem.getChannelId() == newItem.getChannelId()

        /**
         * localIsMute is declared in the body of the data class, so == ignores it. Comparing it
         * here makes a local mute change rebind the row.
         */
        override fun areContentsTheSame(oldItem: ChatListItem, newItem: ChatListItem): Boolean =
            oldItem == newItem && (oldItem !is ChatListItem.ChatChannel || newItem !is ChatListItem.ChatChannel ||
                oldItem.localIsMute == newItem.localIsMute)
    }

    private companion object {
        const val TYPE_CHANNEL = 0
        const val TYPE_PLACEHOLDER = 1
    }
}
