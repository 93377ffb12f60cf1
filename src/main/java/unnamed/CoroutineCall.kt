/*
 * Runs a call from callBuilder in its own SupervisorJob child scope, so cancel can stop it without
 * cancelling the parent job. await passes through awaitCall and completionGate.enter, then runs
 * innerAwait as an async job. enqueue with a callback runs await and posts non-cancelled results
 * on DispatcherHolder.defaultDispatcher. onFinished fires only when the gate reports done, which
 * is checked after each inner await and on cancel.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext

/**
 * 在独立的 [SupervisorJob] 作用域中执行 [AsyncCall]，结束或取消后通过 onFinished 通知
 */
internal class CoroutineCall(
    scope: CoroutineScope,
    private val callBuilder: () -> AsyncCall,
    private val onFinished: () -> Unit
) : AsyncCall {
    private val scope: CoroutineScope = scope + SupervisorJob(scope.coroutineContext.job)
    private val completionGate = Gate()
    private val currentCall = AtomicReference<AsyncCall>()

    override fun enqueue() {
        super.enqueue()
    }

    override fun enqueue(callback: AsyncCall.Callback) {
        scope.launch {
            // A result equal to DEFAULT.cancelledResult ends the coroutine without calling the
            // callback.
            val result = await().takeUnless { it.isEmpty() } ?: return@launch
            withContext(DispatcherHolder.defaultDispatcher) {
                callback.onResult(result)
            }
        }
    }

    override suspend fun await(): CallResult {
        return awaitCall {
            completionGate.enter {
                scope.async {
                    innerAwait()
                }
            }.await()
        }
    }

    override fun cancel() {
        currentCall.get()?.cancel()
        scope.coroutineContext.cancel()
        finishIfDone()
    }

    private suspend fun innerAwait(): CallResult {
        val call = callBuilder()
        // Stored before awaiting so that a concurrent cancel can reach the running call.
        currentCall.set(call)

        val result = call.await()

        finishIfDone()

        return result
    }

    private fun finishIfDone() {
        if (completionGate.isDone) {
            onFinished()
        }
    }

    private fun CallResult?.isEmpty(): Boolean {
        return this == DEFAULT.cancelledResult
    }

    private fun createCall(): AsyncCall = callBuilder()
}
