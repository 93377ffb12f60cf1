package unnamed

/**
 * Runs [block] on the list when it has elements; an empty list gives null.
 */
inline fun <T, R> List<T>.letIfNotEmpty(block: List<T>.() -> R): R? = if (isEmpty()) null else block()
