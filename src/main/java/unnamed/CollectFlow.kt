package unnamed

/** Runs [block] with the field's value when it changed since it was last drawn. */
inline fun <T> ChangeTracker<T?>.collectFlow(block: (T?) -> Unit) = consumeChange(block)
