/*
 * Runs a call repeatedly until it succeeds, fails with an error the caller marks permanent, or the
 * retry policy declines. The policy supplies a wait in seconds between attempts, and every failed
 * attempt is logged.
 */
package unnamed

import kotlinx.coroutines.delay

class RetryExecutor(
    private val retryPolicy: RetryPolicy,
    private val isPermanent: (error: ChatError) -> Boolean = { false }
) {
    private val log by Loggers.lazyLogger(this, "CallRetryService")

    suspend fun executeWithRetry(block: suspend () -> CallResult): CallResult {
        // Attempts count from 1, and the counter is passed to the policy so it can limit retries
        // or grow the delay.
        var attempt = 1
        while (true) {
            val result = block()
            when (result) {
                is CallResult.Success -> return result
                is CallResult.Failure -> {
                    // Permanent errors return at once without consulting the policy or waiting.
                    if (isPermanent(result.error)) return result
                    val willRetry = retryPolicy.shouldRetry(
                        attempt = attempt,
                        error = result.error,
                    )
                    // The delay is computed before the retry decision, so the policy is queried
                    // for it even when it then declines.
                    val retryDelay = retryPolicy.delaySeconds(
                        attempt = attempt,
                        error = result.error,
                    )
                    if (!willRetry) {
                        log.i { "API call failed (attempt $attempt). Giving up for now, will retry when connection recovers. Error was ${result.error}" }
                        return result
                    }
                    log.i { "API call failed (attempt $attempt), retrying in $retryDelay seconds. Error was ${result.error}" }
                    // Seconds become milliseconds, e.g. 1.5 gives 1500 ms, with any fraction of a
                    // millisecond truncated.
                    delay((retryDelay.toDouble() * 1000).toLong())
                    attempt += 1
                }

            }
        }
    }
}
