/*
 * Renders one cell of a lazy grid of subcategories at full cell width, marked checked when its id
 * is in the state's selected set, so several cells may be checked at once; the click callback is
 * passed on unchanged.
 */
package pdb.app.onboarding

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import pdb.app.repo.profile.Subcategory

@OptIn(ExperimentalFoundationApi::class)
internal class SubcategoryGridItem(
    private val items: List<Subcategory>,
    private val state: SubcategoryState,
    private val onClick: (Subcategory) -> Unit,
) : @Composable (LazyGridItemScope.(index: Int) -> Unit) {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        val item = items[index]
        val isChecked = state.selectedIds.contains(item.id)
        SubcategoryItem2(
            modifier = Modifier.fillMaxWidth(),
            item = item,
            isChecked = isChecked,
            onClick = onClick,
        )
    }
}
