/*
 * Binds a FeedEvent to a "view all" board item whose root view is clickable and clipped to rounded
 * corners. bindData passes each event through FeedEventChecks.check before working with the count
 * view.
 */
package pdb.app.community

import android.widget.TextView
import com.bumptech.glide.Glide
import pdb.app.base.R
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.community.databinding.ItemBoardViewAllBinding
import unnamed.FeedEvent
import unnamed.FeedEventChecks
import unnamed.clipToRoundedOutlineDp
import unnamed.lazyNone

class ViewAllViewHolder(
    private val binding: ItemBoardViewAllBinding,
    adapter: BaseAdapter<*>,
) : BaseViewHolder<FeedEvent>(binding.root, adapter) {

    init {
        bindClick(binding.root)
        // Clips the item root to an 8dp rounded outline.
        binding.root.clipToRoundedOutlineDp(8)
    }

    /**
     * Built from itemContext the first time it is used, with a color placeholder.
     */
    private val placeholder by lazyNone {
        Glide.with(itemContext)
            .asDrawable()
            .placeholder(R.color.common_placeholder_color)
    }

    override fun bindData(data: FeedEvent, position: Int) {
        FeedEventChecks.check(data)
        val countView: TextView = binding.tvCount
        StringBuilder().append('+')
        FeedEventChecks.check(data)
        throw NullPointerException()
    }
}
