package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Marks the load as successful with data.
 */
fun <T> MutableStateFlow<ResultState<T>>.setData(data: T) {
    value = ResultState.success(data)
}
