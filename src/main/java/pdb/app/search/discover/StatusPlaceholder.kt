/*
 * Shows the paging load-state widget for the list's current load state, filling the item; tapping
 * its error view runs RetryAction with this state and fragment.
 */
package pdb.app.search.discover

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import unnamed.DiscoverUIState
import unnamed.PagingWidgets

@Composable
fun LazyItemScope.StatusPlaceholder(state: DiscoverUIState, fragment: HomeDiscoverFragment) {
  PagingWidgets.loadState(
      Modifier.fillMaxSize(), state.loadState, onErrorClick = RetryAction(state, fragment)
  )
}
