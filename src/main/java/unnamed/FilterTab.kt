package unnamed

/**
 * A tab of a filter bar: its id and its label.
 */
interface FilterTab {
    fun id(): String

    fun name(): String
}
