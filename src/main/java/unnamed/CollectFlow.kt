package unnamed

/** Runs [block] with the field's value once for each new value the screen has not drawn yet. */
inline fun <T> ChangeTracker<T?>.collectFlow(block: (T?) -> Unit) = consumeIfChangedOrReady(block)
