/*
 * Waits 1000 ms, then calls InstantChatTracker.tick, the same steps as delayRefreshTask.
 */
package pdb.app.chat.instant

import kotlinx.coroutines.delay

/**
 * 延遲刷新任務
 */
suspend fun delayedRefreshTask() {
    delay(1000L)
    InstantChatTracker.tick()
}
