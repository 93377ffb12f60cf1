/*
 * Builds the discover screen's lazy column in a fixed order: search header, greeting, search
 * entrance rows, one item per section card, then a load-status placeholder and a footer.
 */
package pdb.app.search.discover

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.unit.Density
import unnamed.DiscoverUIState

fun LazyListScope.LazyColumnContent(
    state: DiscoverUIState,
    fragment: HomeDiscoverFragment,
    density: Density
) {
  item(contentType = "Search") {
    SearchHeader(fragment, state)
  }
  item(contentType = "greeting") {
    GreetingItem(state)
  }
  item(contentType = "SearchExtend") {
    SearchEntranceRows(state, density, fragment)
  }
  // Cards get no keys, so the list identifies them by position; every card shares one content type
  // through SectionContentType.
  items(
      count = state.sectionCards.size,
      itemContent = { index ->
        DiscoverItemContent(items = state.sectionCards, index = index)
      },
      key = null,
      contentType = ItemContentTypeLookup(
          contentType = SectionContentType,
          items = state.sectionCards
      )
  )
  item {
    StatusPlaceholder(state = state, fragment = fragment)
  }
  item {
    DiscoverListFooter()
  }
}
