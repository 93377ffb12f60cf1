package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

public fun <T> Flow2<T>.toSharedFlow(): Flow<T> = FlowBuilder(
    this,
    true
)

/**
 * The channel is always cancelled once collection ends, with the failure as cause or null.
 */
public suspend fun <T> FlowCollector<T>.collectAndDiscard(channel: Flow2<T>) {
    return collectAll(
        channel,
        true
    )
}

// Emits every element of the channel; when closeOnCompletion is set, the channel is
// cancelled afterwards with the failure cause, if any.
private suspend fun <T> FlowCollector<T>.collectAll(
    channel: Flow2<T>,
    closeOnCompletion: Boolean
) {
    cancelCollection(this)
    try {
        val iterator = channel.iterator()
        while (iterator.hasNext()) {
            val element = iterator.next()
            emit(element)
        }
    } catch (err: Throwable) {
        if (closeOnCompletion) {
            cancelChannel(channel, err)
        }
        // The error is rethrown after cancelling so the caller still sees the original failure.
        throw err
    }
    if (closeOnCompletion) {
        cancelChannel(channel, null)
    }
}
