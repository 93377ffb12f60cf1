/*
 * Adds small extensions for collecting flows. The suppression grants access to the library's
 * internal no-op collector. The extensions can discard values, run an action only for the latest
 * value, or forward one flow into another collector.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.ensureActive
import kotlinx.coroutines.flow.internal.NopCollector
import kotlinx.coroutines.flow.mapLatest

suspend fun Flow<*>.collect() {
    collect(NopCollector)
}

@OptIn(ExperimentalCoroutinesApi::class)
suspend fun <T> Flow<T>.collectLastValue(action: suspend (T) -> Unit) {
    // mapLatest cancels a running action when a newer value arrives, and buffer(0) keeps the
    // upstream from running ahead of the action.
    mapLatest(action).buffer(0).collect()
}

suspend fun <T> FlowCollector<T>.collectTo(flow: Flow<T>) {
    // Fails fast with a cancellation exception if the collector's coroutine is no longer active,
    // before any value is collected.
    ensureActive()
    flow.collect(this)
}

fun <T> Flow<T>.launchCollect(scope: CoroutineScope): Job {
    return scope.launch { collect() }
}
