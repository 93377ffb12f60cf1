package unnamed

/**
 * Runs [action] on the tracked value when it changed since the screen last handled this tracker
 * (see [ChangeTracker.markConsumed]); the empty starting state and a null value are skipped.
 */
inline fun <T : Any> ChangeTracker<T?>.onChanged(action: T.() -> Unit) {
    val value = data ?: return
    if (markConsumed()) {
        value.action()
    }
}
