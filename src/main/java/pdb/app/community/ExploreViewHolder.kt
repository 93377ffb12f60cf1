package pdb.app.community

import pdb.app.base.R
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.community.databinding.ItemBoardExploreBinding
import unnamed.ExploreBoardEntry
import unnamed.FeedEvent
import unnamed.clipToRoundedOutlineDp

class ExploreViewHolder(
    val binding: ItemBoardExploreBinding,
    adapter: BaseAdapter<*>
) : BaseViewHolder<FeedEvent>(binding.root, adapter) {
    init {
        binding.ivCover.clipToRoundedOutlineDp(8)
        bindClick(binding.root)
        binding.ivCover.setBackgroundColor(getColorCompat(R.color.bg_03))
    }

    override fun bind(item: FeedEvent, position: Int) {
        // The cast fails fast if a non-ExploreBoardEntry reaches this holder.
        item as ExploreBoardEntry
    }
}
