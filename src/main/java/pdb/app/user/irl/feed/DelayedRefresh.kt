/*
 * Waits five seconds in the calling coroutine, since delay takes milliseconds, then starts the
 * fragment's pulse animation.
 */
package pdb.app.user.irl.feed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class DelayedRefresh(private val fragment: HomeFeedsFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(5000)
        HomeFeedsFragment.startPulseAnimation(fragment)
    }
}
