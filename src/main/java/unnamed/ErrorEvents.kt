package unnamed

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import pdb.app.network.bean.Error

/**
 * The latest server error that app-wide observers should see (App watches it for E403151).
 */
private val errorEvents = MutableStateFlow<Error?>(null)

fun getErrorEventFlow(): StateFlow<Error?> = errorEvents

fun postErrorEvent(error: Error) {
    errorEvents.value = error
}

/**
 * Clears the error once it was handled, so the next equal error is seen again.
 */
fun onErrorHandled() {
    errorEvents.value = null
}
