package unnamed

import kotlinx.coroutines.flow.Flow

/**
 * Collects the flow, handing each value to action together with the value before it (null for
 * the first).
 */
suspend fun <T> Flow<T>.collectAction(action: suspend (T, T?) -> Unit) {
    var previous: T? = null
    collect { value ->
        val before = previous
        previous = value
        action(value, before)
    }
}
