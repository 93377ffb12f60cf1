package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

object StateUpdater {
    /** Replaces the value of [flow] with [transform] of it. */
    fun <T> update(flow: MutableStateFlow<T>, transform: (T) -> T) {
        flow.value = transform(flow.value)
    }
}
