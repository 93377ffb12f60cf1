package unnamed

internal data class SubcategoryState(
    val subcategories: List<VideoSelectorModel.SubcategoriesState>,
    val selected: Set<String> = emptySet(),
) : UiState
