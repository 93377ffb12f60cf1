package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Sets [value] as the state's current value.
 */
fun <T> MutableStateFlow<T>.publish(value: T) {
    this.value = value
}
