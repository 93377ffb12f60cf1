/*
 * Lays out the soul page as a Box holding a vertically scrolling column with the pull-to-refresh
 * container drawn over it. When the state has plants, an index held in composition picks the
 * bubble: it is remembered per plants list, handed to rotatePlants in an effect keyed on the same
 * list, and read by PlantBubbleProvider on each recomposition. The click actions and the entrance
 * row get the fragment receiver, captured before any layout lambda changes what this means.
 */
package pdb.app.user.irl.soul

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshContainer
import androidx.compose.material3.pulltorefresh.PullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import pdb.app.wording.R as WordingR
import unnamed.LoadState
import unnamed.LocalColors
import unnamed.SoulScreenState

/**
 * The soul page under the connect tab strip: the rotating bubble of another user (tap the text to
 * answer it, the button to open its link), then the row of entrance cards, and the pull-to-refresh
 * indicator on top. A failed first load shows a retry line instead of the bubble.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SoulPagerFragment.SoulPagerBoxContent(
    state: SoulScreenState,
    lifecycle: Lifecycle,
    refreshState: PullToRefreshState,
) {
    // Inside the Box and Column lambdas, this refers to their layout scope, so the fragment
    // receiver is kept under a name for the actions below.
    val scope = this
    // Children of a Box draw in order, so the refresh container declared after the column is
    // painted above it.
    Box(Modifier.fillMaxSize()) {
    // The top padding comes after verticalScroll, so it is part of the scrolled content and
    // scrolls away with it.
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(top = 96.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp)
    ) {
        // Plants win over the error state; with no plants and no error, neither the bubble nor the
        // retry line is shown.
        if (state.plants.isNotEmpty()) {
            // Keyed on the list, so a new plants list restarts at index 0, which is valid because
            // the list is non-empty here.
            val plantIndex = remember(state.plants) { mutableIntStateOf(0) }
            // The effect is cancelled and relaunched whenever the plants list changes, and stops
            // when the list becomes empty and this branch leaves composition.
            LaunchedEffect(state.plants) { rotatePlants(state, plantIndex) }
            // The State object stays the same across recompositions while its value is updated, so
            // BubbleJumpAction reads the current bubble at click time.
            val bubble = rememberUpdatedState(PlantBubbleProvider(state, plantIndex).invoke())
            Column(
                Modifier
                    .padding(horizontal = 32.dp)
                    .fillMaxWidth()
                    .background(LocalColors.current.bg01, RoundedCornerShape(16.dp))
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Only the title and subtitle area answers the bubble; the button below has its
                // own action.
                Column(Modifier.clickable(onClick = SoulBubbleClickAction)) {
                    BubbleTitleText(bubble.value.title)
                    BubbleSubtitleText(bubble.value.content)
                }
                // Background and clickable come before the padding, so the padded area is both
                // coloured and tappable.
                Text(
                    text = bubble.value.buttonText,
                    color = LocalColors.current.actionTextColor,
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .background(LocalColors.current.actionColor, RoundedCornerShape(20.dp))
                        .clickable(onClick = BubbleJumpAction(bubble))
                        .padding(horizontal = 20.dp, vertical = 8.dp)
                )
            }
        } else if (state.initState == LoadState.ERROR) {
            Text(
                text = stringResource(WordingR.string.retry),
                color = LocalColors.current.secondaryTextColor,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .clickable(onClick = RefreshClickAction(scope))
                    .padding(16.dp)
            )
        }
        // A horizontal lazy row can sit inside the vertically scrolled column; a vertical lazy
        // list there would get unbounded height.
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            content = SoulTabsRowContent(state, scope)
        )
        Spacer(Modifier.height(24.dp))
    }
    PullToRefreshContainer(refreshState, Modifier.align(Alignment.TopCenter))
    }
}
