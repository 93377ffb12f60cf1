/*
 * Copies a collection's elements into an array by walking its iterator instead of trusting size(),
 * so a collection that grows or shrinks while being copied still yields exactly the elements seen.
 * toArray always builds a fresh Object array. toArrayTyped fills the caller's array when it is
 * large enough, and otherwise allocates one with the same component type. Both grow the array by
 * the same half-again rule and trim it to the count actually read.
 */
package unnamed

@JvmField
val EMPTY = emptyArray<Any?>()

fun Collection<*>.toArray(): Array<Any?> {
    val size = size
    // Every empty result is this one shared EMPTY instance, not a new array.
    if (size == 0) return EMPTY
    val it: Iterator<*> = iterator()
    // size() was nonzero but the iterator yields nothing, which is treated as empty.
    if (!it.hasNext()) return EMPTY
    var result = arrayOfNulls<Any?>(size)
    var i = 0
    while (true) {
        result[i++] = it.next()
        // The array is full, so the copy either ends here or must grow; for example, i = 10 gives
        // (31 ushr 1) = 15.
        if (i >= result.size) {
            if (!it.hasNext()) return result
            // The collection grew while iterating: enlarge by half, capped just below Int.MAX_VALUE
            var newSize: Int = (i * 3 + 1).ushr(1)
            // If i * 3 + 1 overflows so the new size is not larger than i, the size is pinned at
            // the cap, and the copy fails once i reaches it.
            if (newSize <= i) {
                newSize = Int.MAX_VALUE - 2
                if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
            }
            result = result.copyOf(newSize)
        } else {
            // The collection shrank, so the copy is trimmed to the i elements read.
            if (!it.hasNext()) return result.copyOf(i)
        }
    }
}

fun Collection<*>.toArrayTyped(array: Array<Any?>): Array<Any?> {
    val size = size
    if (size == 0) {
        // Writing null at index 0 marks the end of the contents for the caller; the rest of the
        // array is left as it was.
        if (array.size > 0) array[0] = null
        return array
    }
    val it: Iterator<*> = iterator()
    if (!it.hasNext()) {
        if (array.size > 0) array[0] = null
        return array
    }
    @Suppress("UNCHECKED_CAST")
    var result: Array<Any?> =
        if (size <= array.size) array else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
    var i = 0
    while (true) {
        result[i++] = it.next()
        if (i >= result.size) {
            if (!it.hasNext()) return result
            // The collection grew while iterating: enlarge by half, capped just below Int.MAX_VALUE
            var newSize: Int = (i * 3 + 1).ushr(1)
            if (newSize <= i) {
                newSize = Int.MAX_VALUE - 2
                if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
            }
            result = result.copyOf(newSize)
        } else {
            if (!it.hasNext()) {
                if (result === array) {
                    // Null-terminate when the caller's array was large enough
                    array[i] = null
                    return array
                } else {
                    // A newly allocated array is trimmed to the elements read rather than
                    // null-terminated.
                    return result.copyOf(i)
                }
            }
        }
    }
}
