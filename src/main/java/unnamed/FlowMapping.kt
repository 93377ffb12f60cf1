package unnamed

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.mapNotNull

/** Follows the flow [transform] gives for the latest value. */
@OptIn(ExperimentalCoroutinesApi::class)
fun <T, R> Flow<T>.mapFlow(transform: suspend (T) -> Flow<R>): Flow<R> = flatMapLatest(transform)

/** The values [transform] maps to something, dropping nulls. */
fun <T, R : Any> Flow<T>.mapNotNullFlow(transform: suspend (T) -> R?): Flow<R> = mapNotNull(transform)

/** The flow whose values are passed on as they are. */
fun <T> emitAllTo(flow: Flow<T>): Flow<T> = flow
