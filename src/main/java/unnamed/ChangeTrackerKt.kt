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
    ChangeTracker(null, null)

/**
 * Whether the value differs from the stored one.
 */
fun <T> ChangeTracker<T?>.hasChanged(): Boolean =
    value != stored

/**
 * Run [block] if the value has changed and is non-null.
 */
inline fun <T> ChangeTracker<T?>.consumeIfChanged(block: (T) -> Unit) {
    // A set flag re-runs block even when value equals stored, but only if both are non-null.
    if ((hasChanged() || (flagged && value != null && stored != null)) && value != null) {
        block(value!!)
    }
    flagged = false
}

/**
 * Run [block] with the value, which may be null, if it has changed or the flag is set.
 */
inline fun <T> ChangeTracker<T?>.consumeChange(block: (T?) -> Unit) {
    if (hasChanged() || (flagged && value != null && stored != null)) {
        block(value)
    }
    flagged = false
}

/**
 * Run [block] if the value has changed, or if [ready] is true and both the value and the stored value are non-null.
 */
inline fun <T> ChangeTracker<T?>.consumeIfFlagged(ready: Boolean, block: (T?) -> Unit) {
    // Here ready takes the flag's place, yet the flag is still cleared.
    if (hasChanged() || (ready && value != null && stored != null)) {
        block(value)
    }
    flagged = false
}

/**
 * Like [consumeIfChanged], and afterwards stores the current value.
 */
inline fun <T> ChangeTracker<T?>.consumeAndStoreIfChanged(block: (T) -> Unit) {
    if ((hasChanged() || (flagged && value != null && stored != null)) && value != null) {
        block(value!!)
    }
    // Storing after block means later calls see no change until the value moves again.
    stored = value
    flagged = false
}

/**
 * Return a new tracker containing [v] that stores the previous value.
 */
fun <T> ChangeTracker<T?>?.withValue(v: T) = ChangeTracker(v, this?.value)
