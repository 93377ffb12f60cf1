package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect

/** Collects every value of this flow with [action] until the collecting coroutine ends. */
suspend fun <T> Flow<T>.firstWithFlow(action: suspend (T) -> Unit) {
    collect { action(it) }
}

@JvmName("firstWithFlowOf")
suspend fun <T> firstWithFlow(flow: Flow<T>, action: suspend (T) -> Unit) {
    flow.collect { action(it) }
}

/** Collects this flow, ignoring its values (the work happens in the operators before it). */
suspend fun <T> Flow<T>.firstFlow() {
    collect()
}
