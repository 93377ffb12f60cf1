/*
 * Runs only the last of a burst of calls. Each runDebounced call cancels the pending job and
 * starts a new delay on the main dispatcher, so the work runs delayMillis after the final call.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DebouncedRunner(private val delayMillis: Long) {
    private val scope = CoroutineScope(Dispatchers.Main)
    private var pendingJob: Job? = null

    /**
     * Cancels the whole scope, not just the pending job. Any runDebounced call after this launches
     * into a cancelled scope, so its work never runs.
     */
    fun cancel() {
        scope.cancel()
    }

    fun runDebounced(work: () -> Unit) {
        pendingJob?.cancel()
        pendingJob = scope.launch {
            delay(delayMillis)
            work()
        }
    }
}
