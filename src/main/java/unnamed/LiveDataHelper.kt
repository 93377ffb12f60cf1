package unnamed

import androidx.lifecycle.MutableLiveData

/** Load-state changes of a [ResultState] held in LiveData. */
object LiveDataHelper {
    /** A fresh loading state. */
    fun <T> loading(companion: ResultState.Companion): ResultState<T> = ResultState(state = LoadState.LOADING)

    /** Publishes [result] as loaded. */
    fun <T> setResult(liveData: MutableLiveData<ResultState<T>>, result: T?) {
        liveData.value = ResultState(result = result, state = LoadState.SUCCESS)
    }

    /** Marks the load failed, keeping what was shown before. */
    fun <T> setError(liveData: MutableLiveData<ResultState<T>>) {
        liveData.value = (liveData.value ?: ResultState()).copy(state = LoadState.ERROR)
    }

    /** Ends a load that gave nothing new: the state goes back to NONE, the data stays. */
    fun <T> finish(liveData: MutableLiveData<ResultState<T>>) {
        liveData.value = (liveData.value ?: ResultState()).copy(state = LoadState.NONE)
    }
}
