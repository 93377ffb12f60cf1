/*
 * Shows each recommended category as a rounded cover image and opens that category when the cover
 * is tapped. onCreateViewHolder inflates one item layout per holder and passes the adapter in.
 * Each ViewHolder then uses the adapter in two ways: its shared placeholderRequest loads the
 * cover, and getItem turns a clicked position back into the category whose id goes to Router.
 */
package pdb.app.profilebase.category

import android.view.View
import android.view.ViewGroup
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.profilebase.databinding.ItemRecommendCategoryBinding
import pdb.app.repo.category.RecommendCategory
import unnamed.clipToRoundedOutlineDp

/**
 * 推荐标签适配器
 */
class RecommendCategoryAdapter : BaseAdapter<RecommendCategory>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): BaseViewHolder<RecommendCategory> {
        val binding = ItemRecommendCategoryBinding.inflate(requireLayoutInflater(), parent, false)
        return ViewHolder(binding, this)
    }

    class ViewHolder(
        private val binding: ItemRecommendCategoryBinding,
        private val adapter: RecommendCategoryAdapter,
    ) : BaseViewHolder<RecommendCategory>(binding.root, adapter) {
        init {
            // Rounding and click wiring happen once per holder in init, not in bind, because the
            // same views are rebound for many positions.
            binding.ivCover.clipToRoundedOutlineDp(2)
            bindClick(binding.ivCover)
        }

        override fun bindDataWithPayloads(
            data: RecommendCategory,
            position: Int,
            payloads: List<Any>?,
        ) {
            // When image is null, the load receives a null URL instead of skipping the call.
            adapter.placeholderRequest
                .load(data.image?.picURL)
                .into(binding.ivCover)
        }

        override fun onItemClick(view: View, position: Int) {
            // The item is looked up by position at click time rather than kept from bind, so the
            // id comes from the adapter's current list.
            Router.toCategory(adapter.getItem(position).id)
        }
    }
}
