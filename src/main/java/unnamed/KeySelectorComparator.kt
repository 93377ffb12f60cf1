/*
 * Orders items by a selected key, placing null keys before non-null keys.
 */
package unnamed

class KeySelectorComparator<T>(
    private val selector: (T) -> Comparable<*>?
): Comparator<T> {
    override fun compare(o1: T, o2: T) =
        compareValues(selector(o1), selector(o2))
}
