package unnamed

/**
 * Small clamps.
 */
object MathUtils {
    /** value, but not below min. */
    fun atLeast(value: Int, min: Int): Int = maxOf(value, min)

    /** value, but not below min. */
    fun coerce(value: Float, min: Float): Float = maxOf(value, min)

    /** value, but not below min. */
    fun coerceAtLeast(value: Long, min: Long): Long = maxOf(value, min)

    /** value, but not above max. */
    fun limit(value: Int, max: Int): Int = minOf(value, max)
}
