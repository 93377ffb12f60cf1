package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

/**
 * Collects the latest values, telling [action] whether a value is the first one.
 */
suspend fun <T> Flow<T>.firstAction(
    action: suspend (data: T, first: Boolean) -> Unit
) {
    // collectLatest cancels a running action on a new value, so a cancelled first call leaves the
    // next value marked first too.
    var isFirst = true
    this.collectLatest {
        action(it, isFirst)
        isFirst = false
    }
}

/**
 * Create an empty tracker value.
 */
fun <T> ChangeTracker.Companion.createEmptyState(): ChangeTracker<T?> =
    ChangeTracker(null, 0)

/**
 * Whether the value differs from the stored one.
 */
fun <T> ChangeTracker<T?>.hasChanged(): Boolean =
    isReady && !isConsumed

/**
 * Run [block] if the value has changed and is non-null.
 */
inline fun <T> ChangeTracker<T?>.consumeIfChanged(block: (T) -> Unit) {
    if (markConsumed() && value != null) {
        block(value!!)
    }
}

/**
 * Run [block] with the value, which may be null, if it has changed or the flag is set.
 */
inline fun <T> ChangeTracker<T?>.consumeChange(block: (T?) -> Unit) {
    if (markConsumed()) {
        block(value)
    }
}

/**
 * Run [block] if the value has changed, or if [ready] is true and both the value and the stored value are non-null.
 */
inline fun <T> ChangeTracker<T?>.consumeIfFlagged(ready: Boolean, block: (T?) -> Unit) {
    // Here ready re-runs block for a value the screen already handled.
    if (markConsumed() || (ready && isReady && value != null)) {
        block(value)
    }
}

/**
 * Like [consumeIfChanged], and afterwards stores the current value.
 */
inline fun <T> ChangeTracker<T?>.consumeAndStoreIfChanged(block: (T) -> Unit) {
    // Marking it handled means later calls see no change until the value moves again.
    if (markConsumed() && value != null) {
        block(value!!)
    }
}

/**
 * Return a new tracker containing [v] that stores the previous value.
 */
fun <T> ChangeTracker<T?>?.withValue(v: T): ChangeTracker<T?> = (this ?: ChangeTracker.createEmptyState<T?>()).update(v)

/** [withValue] in the call form the reducers use: [state] moved on to [v]. */
@JvmName("withValueOfTracker")
fun <T> withValue(state: ChangeTracker<T?>, v: T): ChangeTracker<T?> = state.withValue(v)
