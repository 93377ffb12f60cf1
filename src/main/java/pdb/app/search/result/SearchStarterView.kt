/*
 * Shows the search start screen as a three-column lazy grid inside a Compose-backed view, built
 * from a SearchStarterState kept in Compose state. Callers swap that state through updateState,
 * which recomposes the grid. Top to bottom, the grid holds a hint row, optional recent and hot
 * search rows, category headers and tiles, a personality type filter and a planets section. The
 * host reacts through nullable callback properties, and the start of each scroll gesture is
 * reported once via onScroll.
 */
package pdb.app.search.result

import android.content.Context
import android.util.AttributeSet
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.compose.WrapperComposeView
import pdb.app.repo.category.RecommendCategory
import unnamed.AppUtils
import unnamed.CategoryHeader
import unnamed.DensityUtils
import unnamed.SearchStarterState
import unnamed.ViewAllCategory
import unnamed.plantsRow

class SearchStarterView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, style: Int = 0
) : WrapperComposeView(context, attributeSet, style) {
    
    var onMBTISearch:((String)->Unit)? = null
    /**
     * Held in snapshot state, so every read in Content subscribes to it and assigning a new value
     * recomposes the grid.
     */
    var state by mutableStateOf(SearchStarterState())
    
    var onScroll: (()->Unit)? = null
    var onTypeSelected: ((String)->Unit)? = null
    var onCategoryClick: ((RecommendCategory)->Unit)? = null
    var onRecordClick: ((String)->Unit)? = null
    var onRequestClearRecent: (()->Unit)? = null
    
    @Composable
    override fun Content() {
        val gridState = rememberLazyGridState()
        // 0 before any scroll, 1 while a reported scroll runs, -1 after it ends, so onScroll fires
        // once per gesture rather than on every recomposition during it.
        var scrollFlag by remember { mutableIntStateOf(0) }
        if (gridState.isScrollInProgress && scrollFlag <= 0) {
            scrollFlag = 1
            onScroll?.invoke()
        }
        if (gridState.isScrollInProgress) {
            // Once this effect leaves the composition the flag drops below zero, so a later scroll is reported again
            DisposableEffect(Unit) {
                onDispose { scrollFlag = -1 }
            }
        }
        val density = LocalDensity.current
        // Tile width in dp for one of three columns, e.g. a 1080 px screen at density 3 gives
        // (1080 - 108) / 3 = 324 px, which is 108 dp.
        val itemWidth = with(density) {
            ((AppUtils.getScreenWidth() - DensityUtils.dpToPx(36)) / 3).toDp().value
        }
        
        val span = 3
        
        LazyVerticalGrid(
            columns = GridCells.Fixed(span),
            modifier = Modifier.fillMaxWidth(),
            state = gridState,
            contentPadding = PaddingValues(horizontal = 12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            userScrollEnabled = state.enableScroll
        ) {
            // The hint row is always present and spans all three columns; the following rows
            // appear only when their lists are non-empty.
            item(span = { GridItemSpan(span) }) {
                ContextHintItem(this@SearchStarterView)
            }
            
            if (state.recentSearches.isNotEmpty()) {
                item(span = { GridItemSpan(span) }) {
                    RecentSearchesItem(this@SearchStarterView)
                }
            }
            
            if (state.hotSearches.isNotEmpty()) {
                item(span = { GridItemSpan(span) }) {
                    HotSearchesGridItem(this@SearchStarterView)
                }
            }
            
            // Headers span the full line while RecommendCategory and ViewAllCategory entries each
            // fill one cell, and entries of any other type add no item.
            if (state.recommendCategories.isNotEmpty()) {
                for (category in state.recommendCategories) {
                    if (category is CategoryHeader) {
                        item(span = { GridItemSpan(maxLineSpan) }) {
                            CategoryNameText(category)
                        }
                    } else if (category is RecommendCategory) {
                        item {
                            CategoryTileContent(itemWidth, this@SearchStarterView, category)
                        }
                    } else if (category is ViewAllCategory) {
                        item { AllCategoryTile(itemWidth) }
                    }
                }
            }
            
            // The type filter needs both the showTypes flag and at least one type.
            if (state.showTypes && state.types.isNotEmpty()) {
                item(span = { GridItemSpan(span) }) {
                    PersonalityFilterSection(this@SearchStarterView)
                }
            }
            
            
            if (state.showPlants) {
                // A null planetsData ends the grid builder here, so neither the title nor the
                // footer is added; nothing follows this section anyway.
                val data = state.planetsData ?: return@LazyVerticalGrid
                item(span = { GridItemSpan(span) }) {
                    // A null title falls back to the fixed label.
                    val planetsTitle = data.title ?: "Personality Database™"
                    Text(
                        planetsTitle, modifier = Modifier.padding(
                            start = 4.dp, top = 16.dp, bottom = 4.dp
                        ), style = TextStyle(
                            color = colorResource(id = R.color.gray_02),
                            fontWeight = FontWeight(600),
                            fontSize = 14.sp,
                            lineHeight = 19.6.sp,
                            letterSpacing = 0.42.sp,
                        )
                    )
                }
                data.results?.let { planets ->
                    planets.chunked(4).forEach {
                        item(span = { GridItemSpan(span) }) {
                            plantsRow(it) {
                                Router.toPersonality(it.id, it.personality)
                            }
                        }
                    }
                }
                
                // The footer comes after all planet rows, even when results is null.
                item(span = { GridItemSpan(span) }) {
                    PlanetsFooter()
                }
            }
        }
    }
    
    /**
     * Builds the next state from the current one and assigns it, so a caller can change one field
     * through a copy-style lambda while the other fields carry over.
     */
    fun updateState(action: SearchStarterState.()->SearchStarterState) {
        state = action(state)
    }
}
