package unnamed

/**
 * [block] applied to [value].
 */
inline fun <T, R> mapValue(value: T, block: (T) -> R): R = block(value)
