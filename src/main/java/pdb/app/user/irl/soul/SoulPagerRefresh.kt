/*
 * Runs one pull-to-refresh: reloads soul data, keeps the spinner visible for 200 ms, ends it, then
 * resets the group-chat recommendations.
 */
package pdb.app.user.irl.soul

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshState
import kotlinx.coroutines.delay

@OptIn(ExperimentalMaterial3Api::class)
suspend fun refreshSoulPage(
    instance: SoulPagerFragment,
    pullRefreshState: PullToRefreshState,
) {
    instance.soulViewModel.refreshSoul()
    delay(200)
    // The indicator is ended before the reset, so the reset happens after the spinner goes away.
    pullRefreshState.endRefresh()
    instance.recommendGroupChatViewModel.reset()
}
