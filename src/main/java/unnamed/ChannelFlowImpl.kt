/*
 * Merges several flows into one channel-backed flow. Collecting it launches one coroutine per
 * source flow inside the producer scope, and all of them emit into a single shared collector, so
 * items from different sources interleave in the order they arrive. Operators that change the
 * context or buffering rebuild the flow through create, keeping the same sources.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlinx.coroutines.launch

@OptIn(InternalCoroutinesApi::class)
internal class ChannelFlowImpl<T>(
    val flows: Iterable<Flow<T>>,
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = -2,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {

    override suspend fun collectTo(scope: ProducerScope<T>) {
        // Created once and shared by every coroutine launched below.
        val collector = ChannelCollector(scope)
        // collectTo returns right after launching, and the producer scope keeps the channel open
        // until these child coroutines finish.
        flows.forEach { flow ->
            scope.launch { flow.collect(collector) }
        }
    }

    override fun create(
        context: CoroutineContext,
        capacity: Int,
        onBufferOverflow: BufferOverflow
    ): ChannelFlow<T> {
        // Only the context, capacity and overflow policy change; the source list is reused as is.
        return ChannelFlowImpl(flows, context, capacity, onBufferOverflow)
    }
}
