package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Marks the load as finished with nothing to show.
 */
fun <T> MutableStateFlow<ResultState<T>>.setEmpty() {
    value = ResultState.empty()
}
