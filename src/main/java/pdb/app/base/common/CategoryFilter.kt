package pdb.app.base.common

import android.content.Context
import pdb.app.wording.R as WordingR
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
        /** The sort key the server takes for a filter's value; for a time range of [timeFilters], its range key. */
        fun sortKey(filter: CategoryFilter): String =
            if (filter.id() > TIME_RANGE) timeRangeKey(filter.id() - TIME_RANGE) else sortKeyOf(filter.id())

        /** Time ranges of a list sorted by top are numbered from here on, by the days they reach back. */
        private const val TIME_RANGE = 1000

        /** The range key the server takes for the last [days] days; any other count than 1, 7, 30 or 365 is all time. */
        fun timeRangeKey(days: Int): String = when (days) {
            1 -> "day"
            7 -> "week"
            30 -> "month"
            365 -> "year"
            else -> "all"
        }

        /** The time ranges a top sort offers as its sub-filters: today, a week, a month, a year, all time. */
        fun timeFilters(context: Context): List<SubFilterInfo> = listOf(
            1 to WordingR.string.common_today,
            7 to WordingR.string.common_a_week,
            30 to WordingR.string.common_month,
            365 to WordingR.string.common_a_year,
            100 to WordingR.string.common_all_time,
        ).map { (days, text) -> SortFilterInfo(context.getString(text), TIME_RANGE + days) }
    }
}
