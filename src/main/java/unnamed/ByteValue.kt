/*
 * Wraps one Byte as an inline value whose ordering is signed byte comparison.
 */
package unnamed

@JvmInline
value class ByteValue(private val value: Byte) : Comparable<ByteValue> {

    override fun compareTo(other: ByteValue): Int = value.compareTo(other.value)

    companion object

}
