/*
 * Flow retry predicate that waits attempt seconds, then retries only while attempt is below 5.
 */
package pdb.app.chat

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<*>.retryWhileUnderLimit(cause: Throwable, attempt: Long): Boolean {
    delay(1000 * attempt)
    return attempt < 5
}
