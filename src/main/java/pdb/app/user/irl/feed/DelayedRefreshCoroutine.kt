/*
 * Suspends for five seconds in the caller's coroutine, then asks the fragment object to refresh
 * the home feed.
 */
package pdb.app.user.irl.feed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class DelayedRefreshCoroutine(private val perf: FeedsPagerFragmentPerf) {
    suspend fun invoke(scope: CoroutineScope) {
        delay(5000L)
        perf.refreshHomeFeed()
    }
}
