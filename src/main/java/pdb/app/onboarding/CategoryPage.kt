/*
 * Renders the onboarding category picker as a three-column grid of tappable tiles, each showing an
 * emoji above a name. CategoryPage reads the category list from the CategoryState it is given and
 * asks that state, for each item, whether it is selected. CategoryItem only draws the flag it
 * receives. Taps are not handled here: each tile passes its category to the caller's onClick, so a
 * selection change shows up only when a new categoryState is passed back in.
 */
package pdb.app.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R
import pdb.app.compose.AutoCircleShape
import pdb.app.onboarding.api.OnboardingCategory
import unnamed.CategoryState
import unnamed.OnboardingUIState

/**
 * Draws one tile; the selected flag drives both the button background and the label color, so
 * restyling one usually means updating the other.
 */
@Composable
fun CategoryItem(
    modifier: Modifier = Modifier,
    category: OnboardingCategory,
    isSelected: Boolean,
    onClick: (OnboardingCategory) -> Unit,
) {
    Button(
        modifier = modifier,
        onClick = { onClick(category) },
        shape = AutoCircleShape(),
        colors = ButtonDefaults.buttonColors(
            containerColor = if (isSelected) {
                colorResource(R.color.pbdgreen_04)
            } else {
                colorResource(R.color.bg_03)
            },
            contentColor = Color.Transparent,
        ),
        contentPadding = PaddingValues(all = 12.dp),
    ) {
        // Inside the button's row this column is centered vertically; each Text below overrides
        // the column's Start alignment to center itself.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.CenterVertically),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                modifier = Modifier
                    .wrapContentWidth()
                    .align(alignment = Alignment.CenterHorizontally),
                text = category.emoji,
                color = Color.Black,
                fontSize = 24.sp,
                fontWeight = FontWeight.Medium,
            )
            // The name fills the tile width with centered text, so long names wrap onto more lines
            // instead of widening the tile.
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.CenterHorizontally)
                    .padding(top = 4.dp),
                text = category.name,
                color = if (isSelected) {
                    colorResource(R.color.bg_02)
                } else {
                    colorResource(R.color.gray_02)
                },
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
            )
        }
    }
}

@Composable
fun CategoryPage(
    viewModel: OnboardingViewModel,
    uiState: OnboardingUIState,
    categoryState: CategoryState,
    onClick: (OnboardingCategory) -> Unit
) {
    // With Fixed(3), each tile is a third of the width left after the 18dp side paddings; the grid
    // has no bottom padding.
    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        modifier = Modifier.padding(
            start = 18.dp,
            top = 24.dp,
            end = 18.dp
        ),
    ) {
        val list = categoryState.categories
        // Each tile's selected state is re-read from categoryState on every recomposition, and all
        // tiles share the same onClick.
        items(list) { item ->
            CategoryItem(
                category = item,
                isSelected = categoryState.isSelectedCategory(item),
                onClick = onClick
            )
        }
    }
}
