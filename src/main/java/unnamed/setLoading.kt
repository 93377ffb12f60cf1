package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Marks the state as loading; the data shown so far stays.
 */
fun <T> MutableStateFlow<ResultState<T>>.setLoading() {
    value = ResultState.loading(value.result)
}
