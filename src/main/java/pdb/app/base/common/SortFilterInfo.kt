package pdb.app.base.common

import android.view.Gravity

/**
 * Defaults are an 8dp end margin, a centred popup and mode 0. In mode 0 the adapter shows this
 * text even when the chip is selected.
 */
data class SortFilterInfo(
    val text: String,
    override val type: Int,
    override val subFilters: List<CategoryFilter.SubFilterInfo>? = null,
    override var lastSelectedPos: Int? = null,
    override val drawableId: Int? = null,
    override var selectedFilter: CategoryFilter? = null,
    override var mode: Int? = 0,//FILTER_MODE, ORDER_MODE, ALL_MODE
    override val marginEndDP: Int = 8,
    override val activeColor: Int? = null,
    override val activeBgColor: Int? = null,
    override val popupAlignGravity: Int = Gravity.CENTER
) : CategoryFilter.SubFilterInfo {

    // Shows the own text when asked to, otherwise the selected filter's text if there is one
    override fun getDisplayText(useOwnText: Boolean): String {
        if (useOwnText) {
            return text
        }
        return selectedFilter?.getDisplayText() ?: text
    }
}
