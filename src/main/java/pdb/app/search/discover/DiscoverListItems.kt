package pdb.app.search.discover

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import unnamed.BadgeNode
import unnamed.DiscoverUIState

/** The Discover list's search bar row (HomeDiscoverSearchBar). */
@Composable
fun LazyItemScope.SearchHeader(fragment: HomeDiscoverFragment, state: DiscoverUIState) {
    with(HomeDiscoverSearchBar(fragment, state)) { Content() }
}

/** The Discover list's greeting row (HomeDiscoverGreetingItem). */
@Composable
fun LazyItemScope.GreetingItem(state: DiscoverUIState) {
    with(HomeDiscoverGreetingItem(state)) { Content() }
}

/** Room under the last Discover section, so it clears the bottom navigation. */
@Composable
fun DiscoverListFooter() {
    Spacer(Modifier.height(96.dp))
}

/** Which badge updates the Discover page's coin counter follows. */
object DiscoverUserStats {
    /** True for the badges under the "UserCoin" node. */
    fun isUserCoinStatus(node: BadgeNode): Boolean = IsUserCoinFilter(node)
}
