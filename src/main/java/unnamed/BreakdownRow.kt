package unnamed

/**
 * A row of a vote breakdown: a type (or a type system) and its vote count.
 */
interface BreakdownRow {
    val name: String
    val count: Int
}

/**
 * A type's vote row, with its bar length relative to the most voted type (0..1).
 */
interface VoteRow : BreakdownRow {
    var progress: Float
}

/**
 * The header row of a type system in the breakdown.
 */
interface HeaderRow : BreakdownRow {
    /** Whether this header ends its group. */
    val isSelected: Boolean

    fun changeMode(enable: Boolean)

    fun updateCollapse(enable: Boolean)

    fun isCollapse(): Boolean

    /** Whether the two most voted types are close (the wing is undecided). */
    fun isSingleWing(): Boolean

    fun isGlobal(): Boolean
}
