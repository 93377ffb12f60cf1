package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Ends a load that brought nothing new: the data shown so far stays, and the state leaves LOADING.
 */
fun <T> stopLoading(state: MutableStateFlow<ResultState<T>>) {
    val current = state.value
    if (current.state == LoadState.LOADING) {
        state.value = current.copy(state = if (current.result != null) LoadState.SUCCESS else LoadState.NONE)
    }
}
