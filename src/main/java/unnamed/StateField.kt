package unnamed

/**
 * A screen state field that knows whether it changed since the screen last handled it.
 */
typealias StateField<T> = ChangeTracker<T>
