/*
 * Runs a supplied producer block inside a channel-backed flow and fails if the block returns while
 * the channel is still open for sending, which is the callbackFlow contract named in the error
 * text. ChannelFlow drives collectTo with the producer scope. When operators such as buffer or
 * flowOn fuse with this flow, create rebuilds it with the new context, capacity or overflow
 * policy.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.internal.ChannelFlow

@OptIn(InternalCoroutinesApi::class)
class CallbackChannelFlow<T>(private val block: suspend ProducerScope<T>.() -> Unit, context: CoroutineContext = EmptyCoroutineContext, capacity: Int = Channel.BUFFERED, onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND) : ChannelFlow<T>(context, capacity, onBufferOverflow) {
    override suspend fun collectTo(scope: ProducerScope<T>) {
        block(scope)
        // The block must finish with the channel closed, usually by suspending in awaitClose until
        // cancellation. Returning earlier throws, so a registered listener cannot outlive the
        // collection.
        if (!scope.isClosedForSend) {
            throw IllegalStateException("'awaitClose { yourCallbackOrListener.cancel() }' should be used in the end of callbackFlow block.\nOtherwise, a callback/listener may leak in case of external cancellation.\nSee callbackFlow API documentation for the details.")
        }
    }

    /**
     * Reuses the same block and swaps only the fused settings, so the producer survives operator
     * chains.
     */
    override fun create(context: CoroutineContext, capacity: Int, onBufferOverflow: BufferOverflow): ChannelFlow<T> {
        return CallbackChannelFlow(block, context, capacity, onBufferOverflow)
    }
}
