/*
 * Waits longer on each attempt, then lets the retry policy decide from the cause.
 */
package pdb.app.chat

import kotlinx.coroutines.delay
import unnamed.RetryPolicy

suspend fun RetryDelayHandler(
    cause: Throwable,
    attempt: Long
): Boolean {
    // For example, attempt 3 waits 6000 ms and attempt 0 does not wait.
    val delayMs = 2000L * attempt
    delay(delayMs)

    return RetryPolicy.shouldRetry(cause)
}
