package pdb.app.community

import android.view.ViewGroup
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.community.databinding.ItemBoardExploreBinding
import pdb.app.community.databinding.ItemBoardViewAllBinding
import pdb.app.community.databinding.ItemBoardWithUnreadBinding
import unnamed.FeedEvent

class HomeBoardsAdapter : BaseAdapter<FeedEvent>() {
    override fun getItemViewType(position: Int): Int {
        // The item's own viewType picks the holder. Only 1, 2 and 3 are handled.
        return getItem(position).viewType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<FeedEvent> {
        return when (viewType) {
            1 -> ExploreViewHolder(
                ItemBoardExploreBinding.inflate(requireLayoutInflater(), parent, false),
                this
            )

            // Type 2 items must be BoardItem, because this holder casts to it.
            2 -> HomeBoardViewHolder(
                ItemBoardWithUnreadBinding.inflate(requireLayoutInflater(), parent, false),
                this
            )

            // Type 1 holders cast to ExploreItem the same way.
            3 -> ViewAllViewHolder(
                ItemBoardViewAllBinding.inflate(requireLayoutInflater(), parent, false),
                this
            )

            else -> throw RuntimeException("unsupported viewType $viewType")
        }
    }
}
