package pdb.app.base.common

import unnamed.sortKeyOf

/**
 * One chip of a sort/filter bar: what it sorts or filters by ([type]), how it shows, and the
 * option currently picked from its sub-filters.
 */
interface CategoryFilter {
    val type: Int
    val subFilters: List<SubFilterInfo>?
    var lastSelectedPos: Int?
    val drawableId: Int?
    var selectedFilter: CategoryFilter?

    /** FILTER_MODE, ORDER_MODE or ALL_MODE; in mode 0 the chip always shows its own text. */
    var mode: Int?
    val marginEndDP: Int
    val activeColor: Int?
    val activeBgColor: Int?
    val popupAlignGravity: Int

    /** 0: the sub-filters fill a second chip row; 1 (a chip with an icon): they open a popup menu. */
    fun type(): Int = if (drawableId == null) 0 else 1

    /** The value this chip sorts or filters by. */
    fun id(): Int = type

    fun children(): List<CategoryFilter>? = subFilters

    fun defaultIndex(): Int? = lastSelectedPos

    fun getSelectedChild(): CategoryFilter? = selectedFilter

    fun setSelectedChild(child: CategoryFilter?) {
        selectedFilter = child
    }

    /** The picked sub-filter, read by the lists that sort by it. */
    fun subFilter(): CategoryFilter? = selectedFilter

    fun selectedId(): Int? = selectedFilter?.id()

    fun label(useOwnText: Boolean): String = getDisplayText(useOwnText)

    /** The chip's own label with [useOwnText], else the picked option's label. */
    fun getDisplayText(useOwnText: Boolean = false): String

    /** An option in a chip's drop-down. */
    interface SubFilterInfo : CategoryFilter

    companion object {
        /** The sort key the server takes for a filter's value. */
        fun sortKey(filter: CategoryFilter): String = sortKeyOf(filter.id())
    }
}
