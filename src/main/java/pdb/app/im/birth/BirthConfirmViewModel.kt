/*
 * The state moves from NONE to LOADING and then to SUCCESS or ERROR, with one request in flight at
 * a time. The screen collects birthState and reacts to each change.
 */
package pdb.app.im.birth

import androidx.lifecycle.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import pdb.app.common.UserViewModel
import pdb.app.im.api.IMAPI
import unnamed.ApiProvider
import unnamed.LoadState
import unnamed.handleError
import unnamed.reportError

/** Saves the birth year the user confirms; [birthState] follows the save. */
class BirthConfirmViewModel : UserViewModel() {

    data class BirthState(val status: LoadState = LoadState.NONE)

    private val state = MutableStateFlow(BirthState())

    fun birthState(): StateFlow<BirthState> = state

    fun updateBirthYear(year: Int) {
        // Repeated confirms while a save is running are ignored, so only one request goes out.
        if (state.value.status == LoadState.LOADING) return
        state.value = BirthState(LoadState.LOADING)
        launch {
            // A thrown exception is reported and becomes null, which turns into ERROR below
            // instead of crashing the coroutine.
            val result = runCatching {
                withContext(Dispatchers.IO) {
                    ApiProvider.create(IMAPI::class.java)
                        .updateBirthYear(userContext.getUserId(), IMAPI.BirthDate(year.toString()))
                }
            }.onFailure { reportError(it) }.getOrNull()
            // The result is ERROR when the call threw or handleError returns true for the
            // response's error, and SUCCESS otherwise.
            state.value = BirthState(if (result == null || result.error.handleError()) LoadState.ERROR else LoadState.SUCCESS)
        }
    }
}
