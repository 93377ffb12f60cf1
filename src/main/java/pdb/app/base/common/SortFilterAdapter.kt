/*
 * Renders CategoryFilter items as selectable chips, choosing a text-only holder or an
 * icon-and-text holder for each item. getItemViewType returns 0 when an item has no drawableId and
 * 1 otherwise, and onCreateViewHolder maps those codes to ViewHolder and IconViewHolder. On every
 * bind, each holder asks the adapter's isSelected for the position and sets text, colors and
 * margin again, so no state is carried between binds. fillTextMode is fixed at construction and
 * changes only the text-only chip: its outline, its horizontal padding and its selected colors.
 */
package pdb.app.base.common

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import pdb.app.base.R
import pdb.app.base.databinding.ItemSortFilterBinding
import pdb.app.base.databinding.ItemSortFilterWithIconBinding
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import unnamed.clipToRoundedOutlineDp
import unnamed.dpToPx
import unnamed.getColorCompat

class SortFilterAdapter(private val fillTextMode: Boolean = false) :
    BaseAdapter<CategoryFilter>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<CategoryFilter> {
        // These codes must match getItemViewType; any other code throws.
        return when (viewType) {
            0 -> ViewHolder(
                ItemSortFilterBinding.inflate(requireLayoutInflater(), parent, false), this
            )
            1 -> {
                IconViewHolder(
                    ItemSortFilterWithIconBinding.inflate(
                        requireLayoutInflater(),
                        parent,
                        false
                    ), this
                )
            }
            else -> throw RuntimeException("unsupported viewType $viewType")
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (getItem(position).drawableId == null) {
            0
        } else {
            1
        }
    }

    /**
     * Keys by the item's type, so two items that share a type get the same key; if getItemAt gives
     * null, the key is the position as text, e.g. position 3 gives "3".
     */
    override fun keyOf(position: Int): String {
        return getItemAt(position)?.type?.toString() ?: position.toString()
    }

    class ViewHolder(val binding: ItemSortFilterBinding, private val adapter: SortFilterAdapter) :
        BaseViewHolder<CategoryFilter>(binding.root, adapter) {

        init {
            // fillTextMode passes -1 instead of 4 to the outline call; the padding change below
            // happens only in that mode.
            binding.root.clipToRoundedOutlineDp(if (adapter.fillTextMode) -1 else 4)
            if (adapter.fillTextMode) {
                // Both horizontal paddings become 8dp in pixels, and the top and bottom keep the
                // layout's own values.
                val px = 8.dpToPx(itemContext)
                binding.root.setPadding(
                    px,
                    binding.root.paddingTop,
                    px,
                    binding.root.paddingBottom
                )
            }
            bindClick(binding.root)
        }

        override fun bindData(data: CategoryFilter, position: Int) {
            // The margin is set again on each bind because holders are reused. The cast requires a
            // RecyclerView parent. For example, marginEndDP 8 becomes 8dp in pixels.
            val lp = binding.root.layoutParams as RecyclerView.LayoutParams
            lp.marginEnd = data.marginEndDP.dpToPx(itemContext)
            binding.root.layoutParams = lp

            val isSelected = adapter.isSelected(position)
            if (isSelected) {
                // A selected chip shows its own text only when mode is 0; any other mode, null
                // included, calls getDisplayText(false), which for SortFilterInfo gives the
                // selected sub-filter's text.
                binding.tvLabel.text = data.getDisplayText(data.mode == 0)
                // In fillTextMode the selected colors are fixed and activeColor and activeBgColor
                // are ignored; otherwise each one falls back to a green resource when it is null.
                if (adapter.fillTextMode) {
                    binding.tvLabel.setTextColor(itemContext.getColorCompat(R.color.bg_02))
                    binding.root.setBackgroundColor(itemContext.getColorCompat(R.color.pbdgreen_04))
                } else {
                    binding.tvLabel.setTextColor(
                        data.activeColor
                            ?: itemContext.getColorCompat(R.color.pbdgreen_04)
                    )
                    binding.root.setBackgroundColor(
                        data.activeBgColor
                            ?: itemContext.getColorCompat(R.color.pbdgreen_01)
                    )
                }
            } else {
                // An unselected chip always shows its own text in gray on bg_03, whatever its mode
                // or custom colors.
                binding.tvLabel.text =
                    data.getDisplayText(true)
                binding.tvLabel.setTextColor(
                    itemContext.getColorCompat(R.color.gray_03)
                )
                binding.root.setBackgroundColor(itemContext.getColorCompat(R.color.bg_03))
            }
        }
    }

    class IconViewHolder(
        val binding: ItemSortFilterWithIconBinding,
        private val adapter: SortFilterAdapter
    ) :
        BaseViewHolder<CategoryFilter>(binding.root, adapter) {

        init {
            binding.root.clipToRoundedOutlineDp(4)
            bindClick(binding.root)
        }

        override fun bindData(data: CategoryFilter, position: Int) {
            val rootLp = binding.root.layoutParams as RecyclerView.LayoutParams
            rootLp.marginEnd = data.marginEndDP.dpToPx(itemContext)
            binding.root.layoutParams = rootLp
            binding.tvLabel.text = data.getDisplayText()
            // This holder is created only for view type 1, which means drawableId is non-null, so
            // requireNotNull is expected to pass.
            binding.ivIcon.setImageResource(requireNotNull(data.drawableId))
            // An empty label is hidden, so only the icon shows.
            binding.tvLabel.visibility =
                if (data.getDisplayText().isEmpty()) View.GONE else View.VISIBLE

            val isSelected = adapter.isSelected(position)
            // Each branch sets the label color first and then reads it back, so the icon tint
            // always matches the label's current text color.
            val iconTint =
                if (isSelected) {
                    binding.tvLabel.setTextColor(
                        data.activeColor
                            ?: itemContext.getColorCompat(R.color.pbdgreen_04)
                    )
                    binding.root.setBackgroundColor(
                        data.activeBgColor
                            ?: itemContext.getColorCompat(R.color.pbdgreen_01)
                    )
                    binding.tvLabel.textColors.defaultColor
                } else {
                    binding.tvLabel.setTextColor(
                        itemContext.getColorCompat(R.color.gray_03)
                    )
                    binding.root.setBackgroundColor(itemContext.getColorCompat(R.color.bg_03))
                    binding.tvLabel.textColors.defaultColor
                }

            binding.ivIcon.imageTintList = ColorStateList.valueOf(iconTint)
        }
    }
}
