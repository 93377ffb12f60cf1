/*
 * Models an iterable range of characters running from a start toward an inclusive end by a
 * non-zero step. The constructor stores the last element actually reached, and the iterator
 * receives first, last and step.
 */
package unnamed

public abstract class CharProgression(
    start: Char,
    endInclusive: Char,
    step: Int
) : Iterable<Char> {

    public val first: Char = start
    public val last: Char
    public val step: Int

    init {
        if (step == 0) throw IllegalArgumentException("Step must be non-zero.")
        if (step == Int.MIN_VALUE) throw IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.")

        // Last element actually reached when stepping from start toward endInclusive
        last = progressionLastElement(start.code, endInclusive.code, step).toChar()
        this.step = step
    }

    override fun iterator(): Iterator<Char> = CharProgressionIterator(first, last, step)

    public companion object
}
