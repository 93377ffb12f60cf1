/*
 * Pushes the categories of each UI state into the recommended category grid. A state whose
 * categories are null returns early and leaves the grid as it was.
 */
package pdb.app.search.home

import pdb.app.profilebase.category.CategoryGridAdapter

class CategoryListUpdater(
    private val recommendCategoryAdapter: CategoryGridAdapter,
) : suspend (HomeTrendingSearchViewModel.UiState) -> Unit {

    override suspend fun invoke(state: HomeTrendingSearchViewModel.UiState) {
        val list = state.categories ?: return
        recommendCategoryAdapter.submitList(list)
    }

}
