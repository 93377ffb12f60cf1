package pdb.app.base.common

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

    fun type(): Int = type

    /** The chip's own label with [useOwnText], else the picked option's label. */
    fun getDisplayText(useOwnText: Boolean = false): String

    /** An option in a chip's drop-down. */
    interface SubFilterInfo : CategoryFilter
}
