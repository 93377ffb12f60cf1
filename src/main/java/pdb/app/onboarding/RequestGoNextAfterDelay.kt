/*
 * Waits six seconds, then calls onRequestGoNext; if the coroutine is cancelled first, the call is
 * skipped.
 */
package pdb.app.onboarding

import kotlinx.coroutines.delay

internal suspend fun requestGoNextAfterDelay(onRequestGoNext: () -> Unit) {
    val timeout = 6000L
    delay(timeout)
    onRequestGoNext()
}
