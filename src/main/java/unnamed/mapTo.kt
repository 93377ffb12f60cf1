package unnamed

/**
 * The result of block run on this value.
 */
inline fun <T, R> T.mapTo(block: T.() -> R): R = block()
