package pdb.app.base.wigets.filter

/** The filters a [MultiFiltersView] shows and the index of the one picked first (null: none). */
data class FiltersData(
    val filters: List<MultiFiltersView.FilterItem>?,
    val selection: Int?,
)
