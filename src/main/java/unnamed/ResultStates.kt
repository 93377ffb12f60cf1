package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Moves a result state holder to loading, success or error.
 */
object ResultStates {
    fun setLoading(state: MutableStateFlow<ResultState>) = state.setLoading()

    fun setSuccess(state: MutableStateFlow<ResultState>, result: Any?) = state.setSuccess(result)

    fun setError(state: MutableStateFlow<ResultState>) = state.setError()
}
