package pdb.app.common

import kotlin.math.min
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import unnamed.ApiError

class RetryDecider : suspend (FlowCollector<*>, Throwable, Long) -> Boolean {

    override suspend operator fun invoke(collector: FlowCollector<*>, cause: Throwable, attempt: Long): Boolean {
        // Wait one second per attempt, at most five seconds
        val delay = min(attempt * 1000L, 5000L)
        // Example: attempt 3 waits 3000 ms and attempt 7 waits 5000 ms, even when no retry
        // follows.
        delay(delay)
        // Retry only API errors whose code does not start with "E4", up to ten attempts
        return attempt < 10 && cause is ApiError && cause.error.code.startsWith("E4").not()
    }
}
