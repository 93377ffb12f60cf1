/*
 * Restarts the upstream flow after a failure with delays growing by 1.5 seconds each time, and
 * stops on ApiError or after five retries.
 */
package pdb.app.common

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.retryWhen

import unnamed.ApiError

// 每次重试前按次数递增等待；遇到 ApiError 或达到 5 次后不再重试
private fun <T> Flow<T>.retryWithBackoffThird() =
    retryWhen { e, attempt ->
        delay(1500L * attempt)
        if (e is ApiError) return@retryWhen false
        // With zero-based attempts, retries happen for attempts 0 through 4, giving at most five.
        if (attempt >= 5) return@retryWhen false
        true
    }
