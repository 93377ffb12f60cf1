package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Marks the load as failed; the data shown so far stays.
 */
fun <T> MutableStateFlow<ResultState<T>>.fail() {
    value = ResultState(value.result, LoadState.ERROR, System.nanoTime())
}
