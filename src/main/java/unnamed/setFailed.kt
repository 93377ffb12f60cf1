/*
 * Marks the load failed via setError; the shown data stays.
 */
package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

fun <T> MutableStateFlow<ResultState<T>>.setFailed() = setError()
