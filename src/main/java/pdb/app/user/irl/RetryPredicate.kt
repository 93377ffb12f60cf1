/*
 * Decides flow retries: attempt 0 waits 0 ms and retries, attempt 1 waits 20 ms and gives up.
 */
package pdb.app.user.irl

import kotlinx.coroutines.delay

internal class RetryPredicate {
    // 等待后只重试一次
    suspend operator fun invoke(cause: Throwable?, attempt: Long): Boolean {
        delay(20L * attempt.coerceAtMost(20L))
        return attempt < 1L
    }
}
