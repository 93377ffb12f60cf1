/*
 * Builds the shared API client early and off the main thread, and logs how long it took.
 */
package pdb.app

import kotlinx.coroutines.CoroutineScope

import unnamed.ApiProvider
import unnamed.AppLogger

class RetrofitInitTask: suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val startTime = System.currentTimeMillis()
        // hashCode is called only so that get() runs and builds the client; its result is
        // discarded.
        ApiProvider.get().hashCode()
        AppLogger.debug(msg = RetrofitInitLogger(System.currentTimeMillis() - startTime))
    }

}
