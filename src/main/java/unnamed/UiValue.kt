package unnamed

/**
 * A screen state field that knows whether it changed since the screen last handled it.
 */
typealias UiValue<T> = ChangeTracker<T>
