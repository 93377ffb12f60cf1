/*
 * Holds an arithmetic sequence of Long values. A zero or Long.MIN_VALUE step is rejected, the last
 * element is derived by ProgressionMath, and iteration runs from first to last by step.
 */
package unnamed

abstract class LongProgression(
    start: Long,
    endInclusive: Long,
    step: Long,
) : Iterable<Long> {

    init {
        if (step == 0L) throw IllegalArgumentException("Step must be non-zero.")
        if (step == Long.MIN_VALUE) throw IllegalArgumentException("Step must be greater than Long.MIN_VALUE to avoid overflow on negation.")
    }


    val first: Long = start
    val last: Long = ProgressionMath.lastElement(start, endInclusive, step)
    val step: Long = step

    override fun iterator(): PrimitiveLongIterator = LongRangeIterator(first, last, step)

}
