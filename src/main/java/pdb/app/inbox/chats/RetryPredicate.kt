/*
 * Always retries, after a delay that grows by one second per attempt.
 */
package pdb.app.inbox.chats

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

suspend fun retryPredicate(collector: FlowCollector<Any?>, cause: Throwable, attempt: Long): Boolean {
  // Attempt 3 waits 3000 ms, and attempt 12 is capped at 10000 ms.
  val retryMillis = (attempt * 1000).coerceAtMost(10_000L)
  delay(retryMillis)
  return true
}
