/*
 * Waits five seconds, then triggers the fragment's pulse animation; cancelling during the wait
 * skips it.
 */
package pdb.app.user.irl.feed

import kotlinx.coroutines.delay

class DelayedCheckCoroutine(private val fragment: HomeFeedsFragment) {
    suspend operator fun invoke() {
        delay(5000)
        fragment.triggerPulseAnimation()
    }
}
