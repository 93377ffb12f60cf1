package unnamed

/**
 * Whether this list and [other] hold the same items in the same order, comparing the [key] of
 * each item.
 */
inline fun <T, K> List<T>.isEqual(other: List<T>, key: (T) -> K): Boolean {
    if (size != other.size) return false
    for (i in indices) {
        if (key(this[i]) != key(other[i])) return false
    }
    return true
}
