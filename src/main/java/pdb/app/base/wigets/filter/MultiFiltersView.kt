/*
 * Shows a prefix label followed by a horizontal list of filter chips, and turns taps into a chain
 * of nested selections. A tap reaches onItemClick through the adapter callback and goes to
 * selectFilter. There, buildFilterList updates the shared selectedFilters chain and works out the
 * next visible list, and submitFilters pushes that list to the adapter, scrolls to the start and
 * reports the chain through onFilterChanged. With nothing selected the full allFilters list is
 * shown. Otherwise the chain comes first, followed by the children of the deepest choice or, for a
 * leaf, its siblings. selectFilters replaces allFilters and can pre-select by id or by index.
 */
package pdb.app.base.wigets.filter

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.LinearLayout
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pdb.app.base.R
import pdb.app.base.databinding.ItemMultiSortFilterBinding
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.base.ui.EmptySpaceAdapter
import pdb.app.base.wigets.PBDTextView
import unnamed.ColorUtils2
import unnamed.DensityUtils
import unnamed.OnItemClickListener
import unnamed.clipToCircle
import unnamed.getColorCompat

/**
 * Generic multi-level filter view.
 */
class MultiFiltersView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = -1
) : LinearLayout(context, attributeSet, style), OnItemClickListener {

    /**
     * Minimal interface that the view requires from any filter item.
     * Implementors may carry extra fields, but the view only touches these.
     */
    interface FilterItem {
        /**
         * Compared to find pre-selections, to leave the selected leaf out of its sibling list and
         * as the adapter key.
         */
        val id: String
        val name: String
        val source: String
        val icon: Any?
        val isCircleIcon: Boolean
        /**
         * Tints the icon with the current text colour even when the chip is not selected.
         */
        val isHighlighted: Boolean
        /**
         * Two consecutive selections with equal groupId replace each other instead of nesting, and
         * an item whose id equals its groupId counts as top level when tinting.
         */
        val groupId: String?
        val children: List<FilterItem>?
        val isSelected: Boolean
    }

    /**
     * Internal wrapper that tracks selection state without touching the original item.
     */
    private class SelectableFilter(val filter: FilterItem) : FilterItem {
        /**
         * Starts from the wrapped item's flag, and only markSelected changes it; deselection drops
         * the wrapper from the chain instead of unmarking it.
         */
        private var selected = filter.isSelected
        override val id get() = filter.id
        override val name get() = filter.name
        override val source get() = filter.source
        override val icon get() = filter.icon
        override val isCircleIcon get() = filter.isCircleIcon
        override val isHighlighted get() = filter.isHighlighted
        override val groupId get() = filter.groupId
        override val children get() = filter.children
        override val isSelected get() = selected
        fun markSelected(): SelectableFilter {
            selected = true
            return this
        }
    }

    private val prefixText = PBDTextView(context)
    private val recyclerView = RecyclerView(context)
    /**
     * Top-level list from the last selectFilters call. buildFilterList returns this very list
     * object when the chain empties.
     */
    private val allFilters: ArrayList<FilterItem> = arrayListOf()
    private val adapter: FilterAdapter

    init {
        clipToPadding = false
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        DensityUtils.dpToPx(24, context)
        addView(prefixText, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            marginStart = DensityUtils.dpToPx(12, context)
            marginEnd = DensityUtils.dpToPx(4, context)
        })
        prefixText.id = View.generateViewId()

        // With no item animator, diffed updates swap chips without change animations.
        recyclerView.itemAnimator = null
        recyclerView.clipToPadding = false
        recyclerView.id = View.generateViewId()
        // Copies this view's end padding to the recycler's right side, and with clipToPadding off,
        // chips scroll through that padding instead of being cut at it.
        recyclerView.setPadding(
            recyclerView.paddingLeft,
            recyclerView.paddingTop,
            paddingEnd,
            recyclerView.paddingBottom
        )
        prefixText.textSize = 14f
        prefixText.setTextColor(context.getColorCompat(R.color.gray_03))
        prefixText.setText(pdb.app.wording.R.string.filters_profile_prefix)

        addView(recyclerView)
        recyclerView.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        // Defaults when the XML gives no colour: content_bg for selected chips and the same colour
        // at half alpha for the rest.
        val defaultActiveBg = context.getColorCompat(R.color.content_bg)
        val defaultInactiveBg =
            ColorUtils2.withAlpha(context.getColorCompat(R.color.content_bg), 0.5f)
        val styledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.MultiFiltersView)
        val activeColor: Int
        val inactiveColor: Int
        try {
            activeColor = styledAttributes.getColor(
                R.styleable.MultiFiltersView_itemActiveBgColor,
                defaultActiveBg
            )
            inactiveColor = styledAttributes.getColor(
                R.styleable.MultiFiltersView_itemInActiveBgColor,
                defaultInactiveBg
            )
        } finally {
            // Done in finally so the TypedArray is recycled even if reading a colour throws.
            styledAttributes.recycle()
        }

        adapter = FilterAdapter(activeColor, inactiveColor)
        // An EmptySpaceAdapter, built with 4 dp in pixels, follows the chips in the same list.
        recyclerView.adapter = ConcatAdapter(
            adapter,
            EmptySpaceAdapter(DensityUtils.dpToPx(4, context), 1)
        )
        // Chip taps come back to this view through onItemClick.
        adapter.callback = this
    }

    /**
     * Set colors for active (selected) and inactive items.
     */
    fun setItemColors(activeColor: Int, inactiveColor: Int) {
        // Only stored; rows read these at bind time, so chips already shown keep their old colours
        // until refresh rebinds them.
        adapter.itemActiveBgColor = activeColor
        adapter.itemInactiveBgColor = inactiveColor
    }

    /**
     * Receives the live selectedFilters list, not a copy, after every submitFilters call.
     */
    var onFilterChanged: ((List<FilterItem>) -> Unit)? = null

    /**
     * All currently selected filter chain. The last element is the deepest (most specific) selection.
     * Read-only — use [selectFilters] or the user's tap to modify.
     */
    val currentSelectedFilters: List<FilterItem> get() = selectedFilters

    /**
     * @param list New list of top-level filter items.
     * @param filterId Optional ID of the filter to pre-select.
     * @param childId Optional ID of the child to pre-select under that filter.
     * @param index Fallback index used when no filter with [filterId] is found.
     *              Defaults to -1
     */
    fun selectFilters(
        list: List<FilterItem>,
        filterId: String? = null,
        childId: String? = null,
        index: Int = -1
    ) {
        // Shows the new top-level list before any pre-selection; buildFilterList below builds on
        // whatever chain selectedFilters already holds.
        allFilters.clear()
        allFilters.addAll(list)
        adapter.refreshWithDiff(list)
        val found = filterId?.let { id -> list.firstOrNull { it.id == id } }
        // Example: filterId A with childId A1, where A1's groupId differs from A's, gives chain A
        // then A1 and shows A, A1 and A's other children. An unknown childId leaves A as the
        // selection, followed by A's children.
        val selected = when {
            // Pre-select by id: lookup the parent and (if childId given) the child
            found != null -> {
                var result = buildFilterList(found)
                // If childId is also given, drill down into the child
                if (childId != null) {
                    val child = found.children?.firstOrNull { it.id == childId }
                    if (child != null) result = buildFilterList(child)
                }
                result
            }
            // Fallback: select by index
            index in list.indices -> buildFilterList(list[index])
            else -> null
        }
        // When neither the id nor the index matches, nothing more is submitted and onFilterChanged
        // is not called.
        selected?.let {
            submitFilters(it)
        }
    }

    private val selectedFilters = mutableListOf<FilterItem>()

    /**
     * Mutates the shared chain, then returns the list to show. Take top-level A with children A1
     * and A2 sharing a group other than A's. Tapping A gives chain A and list A, A1, A2. Tapping
     * A1 gives chain A, A1, and because A1 has no children the list is A, A1, A2. Tapping A2
     * replaces A1, giving A, A2, A1.
     */
    fun buildFilterList(filterSelected: FilterItem): ArrayList<FilterItem> {
        if (filterSelected.isSelected) {
            // Deselecting drops this filter and everything chained after it
            val index = selectedFilters.indexOfFirst { it == filterSelected }
            // Removes from the found index to the end; a chain of size 3 with a hit at index 1
            // drops two entries.
            repeat(if (index >= 0) selectedFilters.size - index else 0) {
                selectedFilters.removeLast()
            }
        } else {
            // A filter of the same group replaces the last selection
            if (selectedFilters.isNotEmpty() && filterSelected.groupId == selectedFilters.last().groupId) {
                selectedFilters.removeLast()
            }
            // Wrapped so the chip shows as selected without changing the caller's item.
            selectedFilters.add(SelectableFilter(filterSelected).markSelected())
        }
        val submitList: ArrayList<FilterItem> = if (selectedFilters.isEmpty()) {
            allFilters
        } else {
            ArrayList<FilterItem>().also { result ->
                selectedFilters.forEach { result.add(it) }
                val selected = selectedFilters.last()
                // A leaf selection keeps showing its siblings from the previous level
                val shouldAppendParentChildren = selected.children.isNullOrEmpty()
                if (shouldAppendParentChildren) {
                    // With a single-entry chain there is no previous level, so getOrNull yields
                    // null and only the chain itself is listed.
                    selectedFilters.getOrNull(selectedFilters.lastIndex - 1)?.children?.forEach { child ->
                        if (child.id != selected.id) result.add(child)
                    }
                } else {
                    selected.children?.let { result.addAll(it) }
                }
            }
        }
        return submitList
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // Asked on every event, so ancestors cannot intercept any touch that reaches this view,
        // including the horizontal drags the list needs.
        parent?.requestDisallowInterceptTouchEvent(true)
        return super.dispatchTouchEvent(event)
    }

    /**
     * Rebinds all items.
     */
    fun refresh() {
        adapter.notifyDataSetChanged()
    }

    /**
     * Shows [newList], scrolls back to the start and notifies [onFilterChanged].
     */
    fun submitFilters(newList: List<FilterItem>) {
        adapter.refreshWithDiff(newList)
        // Posted, so the scroll runs on a later main-thread pass after refreshWithDiff has been
        // called.
        recyclerView.post { recyclerView.scrollToPosition(0) }
        onFilterChanged?.invoke(selectedFilters)
    }

    fun selectFilter(filter: FilterItem) {
        val submitList = buildFilterList(filter)
        submitFilters(submitList)
    }

    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        // The item is read from this view's FilterAdapter, using the position as given.
        val filterSelected = this.adapter.getItem(position)
        selectFilter(filterSelected)
    }

    private class FilterAdapter(
        var itemActiveBgColor: Int,
        var itemInactiveBgColor: Int
    ) : BaseAdapter<FilterItem>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<FilterItem> {
            val binding =
                ItemMultiSortFilterBinding.inflate(requireLayoutInflater(), parent, false)
            return ViewHolder(binding, this)
        }

        private class ViewHolder(
            private val binding: ItemMultiSortFilterBinding,
            private val adapter: FilterAdapter
        ) : BaseViewHolder<FilterItem>(binding.root, adapter) {

            init {
                // The whole chip is clipped to a circle and made clickable once, when the holder
                // is created.
                binding.root.clipToCircle()
                bindClick(binding.root)
            }

            override fun bindDataWithPayloads(
                data: FilterItem,
                position: Int,
                payloads: List<Any>?
            ) {
                if (data.isCircleIcon) {
                    // clipToCircle is only applied while the outline provider is still BACKGROUND,
                    // but clipToOutline is set on every bind of a circle icon.
                    if (binding.icon.outlineProvider == ViewOutlineProvider.BACKGROUND) {
                        binding.icon.clipToCircle()
                    }
                    binding.icon.clipToOutline = true
                } else {
                    binding.icon.clipToOutline = false
                }

                val icon = data.icon
                var needsTint = data.isHighlighted
                val tintColor: Int

                if (data.isSelected) {
                    // A selected top-level item always gets the icon tint, even if it is not
                    // highlighted.
                    val isTopLevel = data.id == data.groupId
                    needsTint = needsTint || isTopLevel
                    binding.root.setBackgroundColor(adapter.itemActiveBgColor)
                    tintColor = itemContext.getColorCompat(R.color.pbdgreen_04)
                    binding.closeButton.imageTintList =
                        ColorStateList.valueOf(tintColor)
                    binding.nameText.setTextColor(tintColor)
                    binding.closeButton.visibility = View.VISIBLE
                } else {
                    binding.root.setBackgroundColor(adapter.itemInactiveBgColor)
                    tintColor = itemContext.getColorCompat(R.color.gray_02)
                    binding.nameText.setTextColor(tintColor)
                    binding.closeButton.visibility = View.GONE
                }

                // The icon view is hidden when there is no icon, but the load still runs with the
                // null model.
                binding.icon.visibility = if (icon != null) View.VISIBLE else View.GONE
                adapter.placeholderRequest.load(icon)
                    .placeholder(R.drawable.bg_placeholder_circle)
                    .into(binding.icon)
                binding.nameText.text = data.name
                // A null tint clears any tint left by an earlier bind of this recycled holder.
                binding.icon.imageTintList =
                    if (needsTint) ColorStateList.valueOf(tintColor) else null
            }
        }

        override fun keyOf(position: Int): String {
            // A SelectableFilter reports its wrapped item's id, so a chip keeps its key when it
            // switches between wrapped and plain.
            return getItem(position).id
        }
    }
}
