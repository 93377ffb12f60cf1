/*
 * Collects error events for the process lifetime and passes each one to RequestLimitHandlerTask.
 */
package pdb.app

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

import unnamed.getErrorEventFlow

class RequestLimitObserverTask(
    private val app: App,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val flow = getErrorEventFlow()
        // collectLatest cancels a handler that is still running when a newer event arrives.
        flow.collectLatest(RequestLimitHandlerTask(app))
    }
}
