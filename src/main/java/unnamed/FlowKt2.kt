/*
 * Small factories for Flow instances: empty, block-driven, single-value, callback-backed and
 * array-backed.
 */
package unnamed

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal fun <T> emptyFlow(): Flow<T> = EmptyFlow

internal fun <T> simpleFlow(block: suspend FlowCollector<T>.() -> Unit): Flow<T> =
    SimpleFlow(block)

/**
 * Each collection emits the same captured value exactly once.
 */
internal fun <T> singleValueFlow(value: T): Flow<T> = object : Flow<T> {
    override suspend fun collect(collector: FlowCollector<T>) {
        collector.emit(value)
    }
}

fun <T> callbackFlow(
    block: suspend ProducerScope<T>.() -> Unit,
): Flow<T> = CallbackChannelFlow(block)


/**
 * The vararg arrives as an array, and ArrayFlow keeps that reference.
 */
internal fun <T> arrayFlow(vararg items: T): Flow<T> = ArrayFlow(items)
