/*
 * Renders the discover greeting card as a lazy list item from the shared UI state. Taps go to
 * HomeDiscoverGreetingClick, and the name comes lazily from HomeDiscoverGreetingName.
 */
package pdb.app.search.discover

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import pdb.app.base.R
import unnamed.DiscoverUIState
import unnamed.onTap
import unnamed.DiscoverGreetingCell

class HomeDiscoverGreetingItem(
    private val uiState: DiscoverUIState,
) {
    @Composable
    fun LazyItemScope.Content() {
        // Emits nothing when the state holds no greeting, so the item takes no space.
        val greeting = uiState.greeting ?: return
        // The first padding spaces the card from its neighbours, the background draws the rounded
        // card inside it, and the second padding insets the content. The cover falls back to the
        // default profile image when coverUrl() returns null, and images are reduced to their
        // picURL values.
        DiscoverGreetingCell(
            Modifier
                .padding(16.dp)
                .background(
                    color = colorResource(R.color.content_bg),
                    shape = RoundedCornerShape(16.dp)
                )
                .padding(16.dp)
                .onTap(HomeDiscoverGreetingClick(greeting)),
            greeting.greeting,
            HomeDiscoverGreetingName(greeting),
            greeting.profile.coverUrl() ?: R.drawable.img_default_profile,
            greeting.images.map { it.picURL },
            greeting.jumpText
        )
    }
}
