/*
 * Pairs subcategories with selected IDs. isSelected matches by id, so the empty default selects
 * none.
 */
package unnamed

import pdb.app.repo.profile.Subcategory

data class SubcategoryState(
    val subcategories: List<Subcategory>,
    val selected: Set<String> = emptySet(),
) : UiState {
    fun subcategories(): List<Subcategory> = subcategories

    fun isSelected(subcategory: Subcategory): Boolean = subcategory.id in selected
}
