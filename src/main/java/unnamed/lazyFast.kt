package unnamed

/**
 * A lazy value for one thread (the main one): no locking.
 */
fun <T> lazyFast(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)
