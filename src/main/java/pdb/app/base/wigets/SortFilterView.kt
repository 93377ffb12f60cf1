/*
 * Shows a horizontal row of main filters, an optional second row of child filters and an optional
 * search icon. Both adapters send clicks to onItemClick, which tells them apart by identity. A
 * main filter of type 0 fills the second row from its children, while a type 1 filter opens a
 * popup menu of its children instead. Selection lives in the adapters and is copied onto the main
 * filter through setSelectedChild, and onSortFilterClick reports the result. Call setFilters
 * before getSelectedFilter, which throws while the main list is empty.
 */
package pdb.app.base.wigets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.ui.popup.MenuPopup
import pdb.app.base.R
import pdb.app.base.common.CategoryFilter
import pdb.app.base.common.SortFilterAdapter
import pdb.app.base.databinding.ViewSortFilterBinding
import pdb.app.base.ui.BaseAdapter
import unnamed.OnItemClickListener
import unnamed.clipToRoundedOutlineDp
import unnamed.dpToPx
import unnamed.getColorCompat

class SortFilterView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = -1
): LinearLayout(context, attributeSet, style), OnItemClickListener {
    private val mainAdapter = SortFilterAdapter()
    /**
     * Holds the children of the selected type-0 main filter; it is emptied whenever a type-1
     * filter is clicked.
     */
    private val secondAdapter = SortFilterAdapter(true)

    private val binding = ViewSortFilterBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Receives the main filter after a type-0 or second-row change, but the chosen child itself
     * after a popup pick.
     */
    var onSortFilterClick: ((CategoryFilter) -> Unit)? = null

    /**
     * Returning true consumes a main-row click before any selection change or callback happens.
     */
    var mainSortClickInterceptor: ((CategoryFilter) -> Boolean)? = null

    private var sortPopup: MenuPopup? = null

    init {
        binding.ivSearch.clipToRoundedOutlineDp(4)

        // Disabling item animations makes selection rebinds redraw in place.
        binding.rvMainFilter.itemAnimator = null
        binding.rvSecondFilter.itemAnimator = null
        binding.rvMainFilter.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        binding.rvSecondFilter.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        binding.rvSecondFilter.visibility = GONE
        binding.rvMainFilter.adapter = mainAdapter
        binding.rvSecondFilter.adapter = secondAdapter

        if (attributeSet != null) {
            val ta = context.obtainStyledAttributes(attributeSet, R.styleable.SortFilterView)
            binding.ivSearch.visibility = if (ta.getBoolean(R.styleable.SortFilterView_sfvShowQuery, false)) VISIBLE else GONE
            ta.recycle()
        }

        // When no attributes are passed, visibility stays as the inflated layout sets it.
        val hasQuery = binding.ivSearch.visibility == VISIBLE
        // Without the search icon the main filter list runs up to the end edge
        if (!hasQuery) {
            val mlp = binding.rvMainFilter.layoutParams as ViewGroup.MarginLayoutParams
            mlp.marginEnd = 0
            binding.rvMainFilter.layoutParams = mlp
        }

        // Both adapters report to the same onItemClick, which branches on which adapter raised the
        // click.
        mainAdapter.callback = this
        secondAdapter.callback = this
    }

    fun getSelectedFilter(): CategoryFilter {
        if (mainAdapter.itemCount <= 0) {
            throw RuntimeException("no filters!!!")
        } else {
            // requireNotNull throws if items exist but none of them is selected.
            return requireNotNull(mainAdapter.findSelectedItem())
        }
    }

    val hasFilters: Boolean
        get() = mainAdapter.itemCount > 0

    fun selectFilter(sortFilter: CategoryFilter) {
        // indexOfFirst yields -1 for an unknown id, which takeIf turns into null so that nothing
        // happens.
        val index = mainAdapter.snapshotItems().indexOfFirst { sortFilter.id() == it.id() }.takeIf { it >= 0 }
        // Selection goes through a simulated click so the same path as a user tap runs;
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so an
        // off-screen filter is not selected this way.
        index?.let { binding.rvMainFilter.findViewHolderForAdapterPosition(it)?.itemView?.performClick() }
    }

    fun setFilters(filters: List<CategoryFilter>, index: Int = 0) {
        mainAdapter.replaceAll(filters)
        mainAdapter.toggleSingleSelect(index)
        val selectedFilter = mainAdapter.findSelectedItem() as? CategoryFilter
        // The second row is filled only for type 0, and its child is picked by defaultIndex with 0
        // as the fallback; onSortFilterClick is not called here.
        if (selectedFilter?.type() == 0) {
            val item = mainAdapter.getItemAt(index) as? CategoryFilter
            if (item != null) {
                secondAdapter.replaceAll(item.children() ?: listOf())
                secondAdapter.toggleSingleSelect(item.defaultIndex() ?: 0)
                binding.rvSecondFilter.visibility = if (secondAdapter.itemCount > 0) VISIBLE else GONE
            }
        }
    }

    val searchView: ImageView
        get() = binding.ivSearch

    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        if (adapter == mainAdapter) {
            val item = mainAdapter.getItem(position) as CategoryFilter
            if (mainSortClickInterceptor?.invoke(item) == true) {
                return
            }
            when (item.type()) {
                0 -> {
                    // The rest of this branch runs only when toggleSingleSelect returns true, so a
                    // false result leaves the second row and the callback untouched.
                    if (mainAdapter.toggleSingleSelect(position)) {
                        secondAdapter.clearSelected()
                        secondAdapter.replaceAll(item.children() ?: listOf())
                        secondAdapter.toggleSingleSelect(item.defaultIndex() ?: 0)
                        item.setSelectedChild(secondAdapter.findSelectedItem() as? CategoryFilter)
                        binding.rvSecondFilter.visibility = if (secondAdapter.itemCount > 0) VISIBLE else GONE
                        onSortFilterClick?.invoke(item)
                    }
                }
                1 -> {
                    // Any earlier popup is dismissed and the second row is cleared and hidden, so
                    // a type-1 filter never shows a second row.
                    sortPopup?.dismiss()
                    secondAdapter.clearSelected()
                    secondAdapter.replaceAll(listOf())
                    binding.rvSecondFilter.visibility = GONE
                    // With no children the click stops here, after the second row has already been
                    // cleared.
                    val sortFilterItems = item.children() ?: return
                    // Menu items mirror the children: the one matching selectedId is tinted green,
                    // and each item after the first gets a 1dp divider. A pick stores the matching
                    // child (null if none matches), selects this main entry and passes a non-null
                    // child to onSortFilterClick, if one is set.
                    sortPopup = MenuPopup(context)
                        .showMenuList(sortFilterItems.mapIndexed { index, sortFilter ->
                            MenuPopup.MenuItem(
                                id = sortFilter.id(),
                                text = sortFilter.label(true),
                                color = if (sortFilter.id() == item.selectedId()) context.getColorCompat(R.color.pbdgreen_04) else null,
                                dividerHeight = if (index > 0) 1.dpToPx(context) else 0
                            )
                        }, listener = { itemView ->
                            val selectedSortFilter = item.children()?.firstOrNull { it.id() == itemView.id }
                            item.setSelectedChild(selectedSortFilter)
                            if (!adapter.toggleSingleSelect(position)) {
                                // When the entry was not newly selected, the row is rebound anyway
                                // so it shows the changed child.
                                adapter.notifyItemChanged(position)
                            }
                            item.getSelectedChild()?.let(onSortFilterClick ?: return@showMenuList)
                        }).showAnchored(view, offsetY = 8.dpToPx(context))
                }
            }
        } else {
            // A second-row pick updates the selected child of whichever main filter is selected
            // and reports that main filter.
            if (secondAdapter.toggleSingleSelect(position)) {
                val sortFilter = mainAdapter.findSelectedItem() as? CategoryFilter
                if (sortFilter != null) {
                    sortFilter.setSelectedChild(secondAdapter.findSelectedItem() as? CategoryFilter)
                    onSortFilterClick?.invoke(sortFilter)
                }
            }
        }
    }

    companion object
}
