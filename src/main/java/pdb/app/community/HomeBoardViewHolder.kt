package pdb.app.community

import pdb.app.base.ui.BaseViewHolder
import pdb.app.community.databinding.ItemBoardWithUnreadBinding
import unnamed.BoardChange
import unnamed.BoardItem
import unnamed.CountFormatter
import unnamed.FeedEvent
import unnamed.clipToRoundedOutlineDp
import unnamed.setTextAndVisibility

class HomeBoardViewHolder(
    val binding: ItemBoardWithUnreadBinding,
    val adapter: HomeBoardsAdapter
) : BaseViewHolder<FeedEvent>(binding.root, adapter) {
    /**
     * Tracks what this recycled view already shows.
     */
    private var currentItem: BoardItem? = null

    init {
        binding.ivCover.clipToRoundedOutlineDp(8)
        binding.maskOverlay.clipToRoundedOutlineDp(8)
        bindClick(binding.root)
    }

    override fun bindDataWithPayloads(item: FeedEvent, position: Int, payloads: List<Any>?) {
        item as BoardItem
        // On first bind lastItem is null, so every non-null field counts as changed. A null field
        // equal to null is skipped.
        val lastItem = currentItem
        // Only the parts that changed since the last bound item are updated
        val judge = BoardChange(
            lastItem?.coverUrl() != item.coverUrl(),
            lastItem?.unreadCount() != item.unreadCount(),
            lastItem?.name() != item.name()
        )
        // Stored before updating so the next bind compares against this item.
        currentItem = item
        if (judge.nameChanged()) {
            binding.tvName.setText(item.name())
        }
        if (judge.unreadChanged()) {
            binding.tvUnreadCount.setTextAndVisibility(
                item.unreadCount()?.let { CountFormatter.format(it, true) })
        }
        if (judge.coverChanged()) {
            // The cover reloads only when its URL changes, so rebinding the same board does not
            // reload the image.
            adapter.placeholderRequest.load(item.coverUrl()).centerCrop().into(binding.ivCover)
        }
    }
}
