package unnamed

/**
 * A cell of a breakdown group's list: a title row or a type's progress bar.
 */
sealed interface BreakdownItem {
    val name: String
    val count: Int
}

/**
 * The title of a type system: its total votes, whether its group is expanded, and how it draws.
 */
data class TitleItem(
    override val name: String,
    override val count: Int,
    var isExpanded: Boolean = false,
    private val groupHeader: Boolean = false,
    private val expandable: Boolean = false,
    private val icon: Boolean = false,
) : BreakdownItem {
    fun isGroupHeader(): Boolean = groupHeader

    fun showExpandIcon(): Boolean = expandable

    fun showsIcon(): Boolean = icon
}

/**
 * A type's share of the votes, [progress] relative to the most voted type.
 */
data class ProgressItem(
    override val name: String,
    override val count: Int,
    val progress: Int,
) : BreakdownItem
