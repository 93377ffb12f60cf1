/*
 * Wraps a Long as an inline value class and orders wrappers by that number.
 */
package unnamed

@JvmInline
internal value class LongWrapper(private val value: Long) : Comparable<LongWrapper> {
    override fun compareTo(other: LongWrapper): Int = value.compareTo(other.value)

    companion object
}
