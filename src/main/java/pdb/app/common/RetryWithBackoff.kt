/*
 * Restarts the upstream flow after a failure with a linearly growing delay, stopping on ApiError
 * or after five retries.
 */
package pdb.app.common

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.retryWhen

import unnamed.ApiError

// 每次重试前按次数递增等待；遇到 ApiError 或达到 5 次后不再重试
private fun <T> Flow<T>.retryWithBackoff() =
    retryWhen { e, attempt ->
        delay(1500L * attempt)
        // attempt starts at 0, so waits are 0, 1.5, 3, 4.5 and 6 seconds; the delay runs before
        // this check.
        if (e is ApiError || attempt >= 5) return@retryWhen false
        true
    }
