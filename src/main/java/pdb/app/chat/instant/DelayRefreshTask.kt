/*
 * Suspends for one second without blocking the thread, then calls InstantChatTracker.tick.
 */
package pdb.app.chat.instant

import kotlinx.coroutines.delay

/**
 * 延時刷新
 */
suspend fun delayRefreshTask() {
    delay(1000L)
    InstantChatTracker.tick()
}
