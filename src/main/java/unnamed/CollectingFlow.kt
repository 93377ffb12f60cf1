/*
 * Runs the wrapped flow as a channel-backed flow and sends each upstream element straight to the
 * collector; create builds a copy over the same upstream with new channel settings.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CollectingFlow<out T>(
    flow: Flow<T>,
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = -3,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND
    ) : UpstreamChannelFlow<T>(flow, context, capacity, onBufferOverflow) {
    /**
     * Keeps the same upstream and only swaps context, capacity and overflow policy.
     */
    override fun create(context: CoroutineContext, capacity: Int, onBufferOverflow: BufferOverflow): BaseChannelFlow<T> {
        return CollectingFlow(flow, context, capacity, onBufferOverflow)
    }

    override val upstream: Flow<T>
        get() = flow

    override suspend fun collectTo(collector: FlowCollector<T>) {
        flow.collect(collector)
    }

}
