/*
 * Renders AI-friend rows with a circular cover, a name and a language label. Tapping the row opens
 * that friend's page, and tapping the follow button opens post creation with the friend
 * pre-mentioned. Binding casts each item to AIFriendItem, while click handling looks the item up
 * again as AIFriendBean. updateFollowState changes follow flags in place and rebinds only the rows
 * that match.
 */
package pdb.app.fundation.ai

import android.view.View
import android.view.ViewGroup
import pdb.app.base.router.Mention
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.fundation.databinding.ItemAiFriendsFollowBinding
import pdb.app.repo.ai.AIFriendBean
import unnamed.AIFriendItem
import unnamed.FollowEvent
import unnamed.ListItem
import unnamed.clipToCircle
import unnamed.setTextAndVisibility

class AIFriendFollowAdapter(
    val disableInnerClick: Boolean = false
) : BaseAdapter<ListItem>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<ListItem> {
        return ViewHolder(
            ItemAiFriendsFollowBinding.inflate(requireLayoutInflater(), parent, false), this
        )
    }

    fun updateFollowState(followEvent: FollowEvent) {
        // Only positions inside getVisibleRange are checked, so a matching item outside that range
        // keeps its old follow flag until it is replaced.
        for (i in getVisibleRange()) {
            val itemData = getItemAt(i) as? AIFriendItem
            if (itemData != null && followEvent.id == itemData.id) {
                // The item is changed in place and has no diffing step, so notifyItemChanged is
                // what makes the row rebind with the new flag.
                itemData.setFollowed(followEvent.followed)
                notifyItemChanged(i)
            }
        }
    }

    class ViewHolder(
        private val itemBinding: ItemAiFriendsFollowBinding,
        private val itemAdapter: AIFriendFollowAdapter
    ) : BaseViewHolder<ListItem>(itemBinding.root, itemAdapter) {


        init {
            with(itemBinding) {
                ivCover.clipToCircle()
                root.bindClick()
                followLayout.bindClick()
                followLayout.clipToCircle()
            }
        }

        override fun onItemClick(view: View, position: Int) {
            super.onItemClick(view, position)
            // The base click handling above still runs, so disableInnerClick blocks only this
            // holder's navigation.
            if (itemAdapter.disableInnerClick) return
            // Every bound view except followLayout reaches this branch, which here means the row
            // root.
            if (view.id != pdb.app.fundation.R.id.followLayout) {
                (itemAdapter.getItemAt(position) as? AIFriendBean)?.let {
                    Router.toAIFriend(it.id)
                }
            } else {
                (itemAdapter.getItemAt(position) as? AIFriendBean)?.let {
                    // The four leading arguments are passed as null, and the only mention is this
                    // friend, typed "AIFriend" and carrying its id, name and cover URL.
                    Router.toCreatePost(
                        null, null, null, null,
                        mentions = listOf(
                            Mention(
                                id = it.id,
                                name = it.name,
                                type = "AIFriend",
                                coverUrl = it.coverURL
                            )
                        )
                    )
                }
            }
        }

        /**
         * Payloads are ignored and every bind redraws the whole row, and the unchecked cast means
         * this adapter must hold only AIFriendItem entries.
         */
        override fun bindDataWithPayloads(data: ListItem, position: Int, payloads: List<Any>?) {
            (data as AIFriendItem).let {
                itemAdapter.placeholderRequest.load(it.coverURL)
                    .into(itemBinding.ivCover.cover)

                itemBinding.tvName.setText(it.name)
                // The language name may be null and is handed to setTextAndVisibility unchanged.
                itemBinding.tvDesc.setTextAndVisibility(it.language?.name)
            }
        }
    }

}
