/*
 * Shows hot search words as rounded, clickable text items. The adapter inflates one binding per
 * item, and the view holder sets up rounding and click handling once. Each bind only swaps in the
 * word's key.
 */
package pdb.app.search.home

import android.view.ViewGroup
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.search.bean.HotWord
import pdb.app.search.databinding.ItemSearchHotwordBinding
import unnamed.clipToRoundedOutlineDp

/**
 * 热搜词适配器
 */
class HotSearchWordsAdapter : BaseAdapter<HotWord>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): BaseViewHolder<HotWord> {

        val binding = ItemSearchHotwordBinding.inflate(requireLayoutInflater())
        return ViewHolder(
            binding,
            adapter = this
        )
    }

    class ViewHolder(
        val binding: ItemSearchHotwordBinding,
        adapter: HotSearchWordsAdapter
    ) : BaseViewHolder<HotWord>(binding.root, adapter) {

        init {
            // The outline and the click registration are set once at creation, since neither
            // depends on the bound word.
            binding.tvWord.clipToRoundedOutlineDp(-1)
            bindClick(binding.tvWord)
        }

        override fun bindData(data: HotWord, position: Int) {
            binding.tvWord.text = data.key
        }
    }
}
