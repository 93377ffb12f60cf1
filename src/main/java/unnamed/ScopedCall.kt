/*
 * Wraps an AsyncCall so its work runs in a child supervisor scope and every result also reaches a
 * consumer. enqueue hands each result to the callback on the default dispatcher, then to the
 * consumer; await feeds the consumer before returning the result; cancel stops both the call and
 * any pending coroutines.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext

/**
 * 套壳 [AsyncCall]，使其在一个独立的[CoroutineScope]中运行，并把结果交给 consumer 处理。
 */
internal class ScopedCall(
    private val originalCall: AsyncCall,
    scope: CoroutineScope,
    private val consumer: suspend (CallResult) -> Unit
) : AsyncCall {
    /**
     * This is a child of the caller's job, so cancelling the parent reaches here, while cancel()
     * below cancels only this supervisor.
     */
    private val scope: CoroutineScope = scope + SupervisorJob(scope.coroutineContext.job)
    override fun enqueue() {
        super.enqueue()
    }

    override fun enqueue(callback: AsyncCall.Callback) {
        scope.launch {
            originalCall.enqueue { res ->
                scope.launch {
                    // 保证 Callback 始终在特定线程中执行。
                    withContext(DispatcherHolder.defaultDispatcher) {
                        callback.onResult(res)
                    }

                    consumer(res)
                }
            }
        }
    }

    override suspend fun await(): CallResult = AsyncCall.awaitCall {
        // 在 scope 的上下文中等待原始调用的结果，并交给 consumer 处理。
        withContext(scope.coroutineContext) {
            val res = originalCall.await()
            consumer(res)
            res
        }
    }

    override fun cancel() {
        originalCall.cancel()

        // 同时取消本 scope 中仍在运行的协程
        scope.coroutineContext.cancel()
    }
}
