package unnamed

import kotlinx.coroutines.flow.Flow

/** Collects this flow, telling [action] whether a value is the first this collection received. */
suspend fun <T> Flow<T>.collectWithFirst(action: suspend (T, Boolean) -> Unit) {
    var first = true
    collect {
        val isFirst = first
        first = false
        action(it, isFirst)
    }
}

/**
 * Like [onChanged], but also hands the value over when [isFirst] (a new collector, such as a
 * recreated view, that must show the current value although it was consumed before).
 */
inline fun <T> ChangeTracker<T>.onChangedOrFirst(isFirst: Boolean, action: (T) -> Unit) {
    if (markConsumed() || (isFirst && isReady)) {
        action(data)
    }
}
