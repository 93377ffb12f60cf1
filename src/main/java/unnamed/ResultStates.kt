package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Moves a result state holder to loading, success or error.
 */
object ResultStates {
    fun setLoading(state: MutableStateFlow<ResultState>) = state.setLoading()

    fun setSuccess(state: MutableStateFlow<ResultState>, result: Any?) = state.setSuccess(result)

    fun setError(state: MutableStateFlow<ResultState>) = state.setError()

    /** A successful state holding [result]; [type] names the state class. */
    @Suppress("UNUSED_PARAMETER")
    fun of(type: Any?, result: Any?): ResultState = ResultState(result, LoadState2.SUCCESS)
}
