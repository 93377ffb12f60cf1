package unnamed

import androidx.lifecycle.MutableLiveData

/** Load-state changes of a [ResultState] held in LiveData. */
object LiveDataHelper {
    /** A fresh loading state. */
    fun loading(companion: ResultState.Companion): ResultState = ResultState(state = LoadState2.LOADING)

    /** Publishes [result] as loaded. */
    fun setResult(liveData: MutableLiveData<ResultState>, result: Any?) {
        liveData.value = ResultState(result = result, state = LoadState2.SUCCESS)
    }

    /** Marks the load failed, keeping what was shown before. */
    fun setError(liveData: MutableLiveData<ResultState>) {
        liveData.value = (liveData.value ?: ResultState()).copy(state = LoadState2.ERROR)
    }

    /** Ends a load that gave nothing new: the state goes back to NONE, the data stays. */
    fun finish(liveData: MutableLiveData<ResultState>) {
        liveData.value = (liveData.value ?: ResultState()).copy(state = LoadState2.NONE)
    }
}
