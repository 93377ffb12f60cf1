package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

object StateFlowUtils {
    /** Replaces the value of [flow] with [transform] of it. */
    fun <T> updateState(flow: MutableStateFlow<T>, transform: (T) -> T) {
        flow.value = transform(flow.value)
    }
}
