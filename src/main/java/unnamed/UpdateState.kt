package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

/** Replaces the value of this flow with [transform] of it. */
fun <T> MutableStateFlow<T>.updateState(transform: (T) -> T) {
    value = transform(value)
}
