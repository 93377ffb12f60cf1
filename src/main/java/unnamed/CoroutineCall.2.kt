/*
 * Wraps another AsyncCall so a suspending side effect runs before each enqueue or await, inside a
 * child scope that cancel tears down along with the wrapped call.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext

class CoroutineCall(private val originalCall: AsyncCall, scope: CoroutineScope, private val sideEffect: suspend () -> Unit) : AsyncCall {
    // Child scope supervised by the parent scope's job, so cancelling this call leaves the parent running
    private val scope = scope + SupervisorJob(scope.coroutineContext.job)

    override fun enqueue(callback: AsyncCall.Callback) {
        scope.launch {
            sideEffect()
            // The result is relaunched in the scope on DispatcherProvider.dispatcher, so the
            // callback never runs once this call's scope has been cancelled.
            originalCall.enqueue { result ->
                scope.launch(DispatcherProvider.dispatcher) { callback.onResult(result) }
            }
        }
    }

    override suspend fun await(): CallResult = AsyncCall.awaitCall {
        withContext(scope.coroutineContext) {
            sideEffect()
            originalCall.await()
        }
    }

    override fun cancel() {
        originalCall.cancel()
        scope.coroutineContext.cancel()
    }

}
