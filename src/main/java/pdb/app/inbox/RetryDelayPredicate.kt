package pdb.app.inbox

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

class RetryDelayPredicate {
    // Waits one second per attempt before retrying; gives up from the tenth attempt on.
    suspend fun invoke(collector: FlowCollector<*>, exception: Throwable, attempt: Long): Boolean {
        // Attempt 3 waits 3000 ms; the wait still runs on the refused tenth attempt.
        delay(1000 * attempt)
        return attempt < 10
    }
}
