package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Moves a result state holder to loading, success or error.
 */
object ResultStates {
    fun <T> setLoading(state: MutableStateFlow<ResultState<T>>) = state.setLoading()

    fun <T> setSuccess(state: MutableStateFlow<ResultState<T>>, result: T?) = state.setSuccess(result)

    fun <T> setError(state: MutableStateFlow<ResultState<T>>) = state.setError()

    /** A successful state holding [result]; [type] names the state class (ResultState's companion). */
    @Suppress("UNUSED_PARAMETER")
    fun <T> of(type: Any?, result: T?): ResultState<T> = ResultState(result, LoadState.SUCCESS)
}
