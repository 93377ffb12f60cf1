/*
 * Creates a MutableStateFlow holding the initial value, for screen state holders.
 */
package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Makes state holders.
 */
object StateFlows {
    fun <T> create(initial: T): MutableStateFlow<T> = MutableStateFlow(initial)
}
