/*
 * Renders one cell of a lazy grid of personalities that fills the cell, and marks it checked only
 * when its id equals the state's single selected id, unlike the set-based category and subcategory
 * grids.
 */
package pdb.app.onboarding

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import pdb.app.repo.Personality

@OptIn(ExperimentalFoundationApi::class)
internal class MbtiGridItem(
    private val items: List<Personality>,
    private val state: MbtiState,
    private val onClick: (Personality) -> Unit,
) : @Composable (LazyGridItemScope.(index: Int) -> Unit) {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        val item = items[index]
        MbtiItem(
            item = item,
            isChecked = item.id == state.selectedId,
            modifier = Modifier.fillMaxSize(),
            onClick = onClick,
        )
    }
}
