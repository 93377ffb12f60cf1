package androidx.compose.material3.pullrefresh

import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.Velocity

/**
 * Lets the scrollable content inside drive state: a downward drag at the top pulls, and the
 * release may start a refresh.
 */
fun Modifier.pullRefresh(state: PullRefreshState, enabled: Boolean = true): Modifier =
    if (!enabled) this else nestedScroll(PullRefreshConnection(state))

private class PullRefreshConnection(private val state: PullRefreshState) : NestedScrollConnection {

    override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset =
        // Scrolling back up first takes back what was pulled.
        if (source == NestedScrollSource.UserInput && available.y < 0) Offset(0f, state.onPull(available.y))
        else Offset.Zero

    override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset =
        // What the content could not scroll at its top becomes pull.
        if (source == NestedScrollSource.UserInput && available.y > 0) Offset(0f, state.onPull(available.y))
        else Offset.Zero

    override suspend fun onPreFling(available: Velocity): Velocity = Velocity(0f, state.onRelease(available.y))
}
