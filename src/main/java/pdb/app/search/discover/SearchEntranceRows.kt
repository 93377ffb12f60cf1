/*
 * Lays out the search entrance shortcuts two per row, each as a weighted rounded card that opens
 * its entrance on tap. All cards share one remembered minimum height: each card reports its
 * measured height, and any taller value raises the shared minimum, which recomposes every card at
 * that height so the cards line up. Nothing is drawn when the state holds no entrance list.
 */
package pdb.app.search.discover

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import pdb.app.base.R
import pdb.app.search.home.renderSearchEntrance
import unnamed.DiscoverUIState
import unnamed.onTap

@Composable
fun LazyItemScope.SearchEntranceRows(
    state: DiscoverUIState,
    density: Density,
    fragment: HomeDiscoverFragment
) {
  // A null entrance list skips the whole block, including the top spacer.
  val searchEntranceList = state.searchEntrances ?: return
  // Shared minimum card height, starting at 68 dp; the size callback only ever raises it, never
  // lowers it.
  val entranceWidthState = remember { mutableStateOf(68.dp) }
  Column(
      Modifier.fillMaxWidth().padding(horizontal = 16.dp),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start
  ) {
    // The 16 dp top gap appears only when the state has no greeting.
    if (state.greeting == null) {
      Spacer(Modifier.height(16.dp))
    }
    // chunked(2) gives pairs; with an odd count the last row holds one card, which with weight 1
    // takes the whole row width.
    searchEntranceList.chunked(2).forEach {
      Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Each card converts its measured pixel height to dp with the given density; the
        // remembered callback is rebuilt only when density changes.
        it.forEach { entrance ->
          renderSearchEntrance(Modifier.weight(1.0F).defaultMinSize(minHeight = entranceWidthState.getWidthDp())
              .background(colorResource(R.color.bg_02), RoundedCornerShape(12.dp))
              .onSizeChanged(remember(density) {
                { size: IntSize ->
                  // Keeps every entrance card at least as tall as the tallest one measured.
                  val height = with(density) { size.height.toDp() }
                  // Example: cards measuring 60, 80 and 72 dp leave the minimum at 80 dp; 60 is
                  // below the starting 68 dp and changes nothing.
                  if (height > entranceWidthState.getWidthDp()) {
                    entranceWidthState.setWidthDp(height)
                  }
                }
              })
              .onTap(HomeDiscoverEntranceClick(entrance, fragment)).padding(12.dp),
              entrance)
        }
      }
      // An 8 dp gap follows every row, including the last one.
      Spacer(Modifier.height(8.dp))
    }
  }
}

/**
 * Reads the shared minimum card height, so readers recompose when it changes.
 */
private fun MutableState<Dp>.getWidthDp(): Dp {
  return this.value
}

/**
 * Writing the state triggers recomposition of every card that reads it.
 */
private fun MutableState<Dp>.setWidthDp(value: Dp) {
  this.value = value
}
