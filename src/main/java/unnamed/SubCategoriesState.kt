package unnamed

import pdb.app.search.bean.SearchSubCat

/**
 * One page of profile list (subcategory) search results and its load state.
 */
data class SubCategoriesState(
    val subCategories: List<SearchSubCat>?,
    val loadState: LoadState = LoadState.NONE
)
