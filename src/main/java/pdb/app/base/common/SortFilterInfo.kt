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

    /**
     * The form the collection screen writes its sort chips in: [textColor] and [iconColor] are the
     * chip's text and background colours; its icon takes no padding, so [iconPadding] is not kept.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(
        name: String,
        id: Int,
        children: List<CategoryFilter.SubFilterInfo>? = null,
        selectionMode: Int? = 0,
        iconRes: Int? = null,
        iconPadding: Int,
        textColor: Int? = null,
        iconColor: Int? = null,
        gravity: Int = Gravity.CENTER,
    ) : this(name, id, children, null, iconRes, null, selectionMode, 8, textColor, iconColor, gravity)

    // Shows the own text when asked to, otherwise the selected filter's text if there is one
    override fun getDisplayText(useOwnText: Boolean): String {
        if (useOwnText) {
            return text
        }
        return selectedFilter?.getDisplayText() ?: text
    }
}
