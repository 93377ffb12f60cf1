/*
 * Lists the filter tabs. Each row shows the tab name and styles itself by whether the adapter
 * reports its position as selected. A tap on a row goes through bindClick to the adapter's
 * callback, which ExploreBoardFragment sets to itself.
 */
package pdb.app.profilebase.board.explore

import android.view.ViewGroup
import pdb.app.base.R
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.profilebase.databinding.ItemFilterTabBinding
import unnamed.FilterTab

class FilterTabAdapter : BaseAdapter<FilterTab>() {
    class ViewHolder(
        val binding: ItemFilterTabBinding,
        val adapter: FilterTabAdapter,
    ) : BaseViewHolder<FilterTab>(binding.root, adapter) {
        init {
            bindClick(binding.root)
        }

        override fun bindDataWithPayloads(data: FilterTab, position: Int, payloads: List<Any>?) {
            binding.name.text = data.name()
            // The left-corner patches are shown only on a selected edge row. With 3 tabs,
            // selecting position 0 hides the top-left corner and selecting position 2 hides the
            // bottom-left one. A single selected tab hides both.
            val isItemSelected = adapter.isSelected(position)
            binding.filterBackground.hideLeftTopCorner = isItemSelected && position == 0
            binding.filterBackground.hideLeftBottomCorner = isItemSelected && position == adapter.itemCount - 1
            if (isItemSelected) {
                binding.name.setTextColor(getColorCompat(R.color.gray_02))
                binding.filterBackground.setBackgroundResource(R.drawable.bg_tab_subtract)
                binding.name.setFontWeight(700)
            } else {
                // Unselected rows drop the tab background and use the lighter color and normal
                // weight.
                binding.filterBackground.background = null
                binding.name.setTextColor(getColorCompat(R.color.gray_04))
                binding.name.setFontWeight(400)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<FilterTab> {
        return ViewHolder(
            ItemFilterTabBinding.inflate(requireLayoutInflater(), parent, false), this
        )
    }
}
