/*
 * Renders one cell of a lazy grid of onboarding categories: it looks up the item by index, marks
 * it checked when its id is in the state's selected set, and passes the click callback through
 * unchanged.
 */
package pdb.app.onboarding

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSizeIn
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import pdb.app.onboarding.api.OnboardingCategory

@OptIn(ExperimentalFoundationApi::class)
internal class CategoryGridItem(
    private val items: List<OnboardingCategory>,
    private val state: CategoryState,
    private val onClick: (OnboardingCategory) -> Unit,
) : @Composable (LazyGridItemScope.(index: Int) -> Unit) {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        val item = items[index]
        val isChecked = state.selectedIds.contains(item.id)
        // Padding comes before the minimum size, so a cell spans at least 101 + 2×6 = 113 dp.
        showOnboardingCategory(
            modifier = Modifier
                .padding(6.dp)
                .requiredSizeIn(minWidth = 101.dp, minHeight = 101.dp),
            item = item,
            isChecked = isChecked,
            onClick = onClick,
        )
    }
}
