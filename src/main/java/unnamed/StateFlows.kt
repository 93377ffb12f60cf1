package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * A state holder of a view model: a [MutableStateFlow].
 */
typealias MutableStateHolder<T> = MutableStateFlow<T>

/**
 * Makes state holders.
 */
object StateFlows {
    fun <T> create(initial: T): MutableStateHolder<T> = MutableStateFlow(initial)
}
