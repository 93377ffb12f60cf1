/*
 * unsafeFlow builds a Flow whose collect passes the collector to the block inside flow. Each
 * collection therefore runs in a fresh child scope of the collecting coroutine and returns only
 * when that scope completes.
 */
package unnamed

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Runs the block in its own child scope, started undispatched in the caller's context.
suspend fun <R> flow(block: suspend CoroutineScope.() -> R): R =
    suspendCoroutineUninterceptedOrReturn { continuation ->
        val coroutine = ScopedFlowCoroutine(continuation.context, continuation)
        coroutine.startUndispatchedOrReturn(coroutine, block)
    }

fun <T> unsafeFlow(block: suspend CoroutineScope.(FlowCollector<T>) -> Unit): Flow<T> =
    object : Flow<T> {
        override suspend fun collect(collector: FlowCollector<T>) = flow { block(collector) }
    }
