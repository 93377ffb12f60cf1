/*
 * Marks the load successful; unlike setData, data may be null.
 */
package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

fun <T> MutableStateFlow<ResultState<T>>.setSuccess(data: T?) {
    value = ResultState.success(data)
}
