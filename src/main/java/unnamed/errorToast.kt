package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

/** Stops the flow on an upstream error and shows the error to the user instead of rethrowing it. */
fun <T> Flow<T>.errorToast(): Flow<T> = catch { it.handleError() }
