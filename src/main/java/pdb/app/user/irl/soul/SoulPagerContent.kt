/*
 * Draws the fragment's soul pager from the view model's collected state. Once state exists, a
 * pull-to-refresh state is remembered, a refresh runs while a pull is active and soul video is
 * enabled, and SoulPagerBoxContent renders in a box that receives the pull gesture.
 */
package pdb.app.user.irl.soul

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle

import androidx.compose.material3.ExperimentalMaterial3Api
import unnamed.LocalColors

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SoulPagerFragment.SoulPagerContent(lifecycle: Lifecycle) {
    // Until the screen state is available only the empty background is shown
    val screenState = soulViewModel.state.collectAsState().value
        ?: return Box(
            Modifier
                .background(LocalColors.current.bgColor)
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {}
    // The threshold is 80.dp times 1.5, which is 120.dp of pull.
    val refreshState = rememberPullToRefreshState(80.dp * 1.5f)
    if (refreshState.isRefreshing && !screenState.isSoulVideoDisabled) {
        // The key is the constant true, so the effect starts only once per active refresh. It
        // leaves composition, cancelling its coroutine, when isRefreshing turns false.
        LaunchedEffect(true) {
            refreshSoulPage(this@SoulPagerContent, refreshState)
        }
    }
    // The nested scroll connection routes content scrolls to refreshState; without it, pulling
    // cannot start a refresh.
    BoxWithConstraints(
        Modifier
            .background(LocalColors.current.bgColor)
            .nestedScroll(refreshState.nestedScrollConnection)
            .fillMaxSize()
    ) {
        SoulPagerBoxContent(screenState, lifecycle, refreshState)
    }
}
