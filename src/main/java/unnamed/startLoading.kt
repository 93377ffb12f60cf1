package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Marks state as loading; the data shown so far stays.
 */
fun <T> startLoading(state: MutableStateFlow<ResultState<T>>) = state.setLoading()
