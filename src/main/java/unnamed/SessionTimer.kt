package unnamed

import android.os.SystemClock
import kotlinx.coroutines.CoroutineScope

/**
 * Measures how long the signed-in user's session (userId) lasts, from creation until stop().
 */
class SessionTimer(private val scope: CoroutineScope, private val userId: String) {
    private val startedAt = SystemClock.elapsedRealtime()
    private var stoppedAt = 0L

    /** Session length so far, in ms. */
    fun elapsed(): Long = (if (stoppedAt > 0) stoppedAt else SystemClock.elapsedRealtime()) - startedAt

    fun stop() {
        if (stoppedAt > 0) return
        stoppedAt = SystemClock.elapsedRealtime()
        Logger3.info("Session") { "session of $userId ended after ${elapsed() / 1000}s" }
    }
}
