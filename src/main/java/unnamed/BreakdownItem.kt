package unnamed

/**
 * A cell of a breakdown group's list: a title row or a type's progress bar.
 */
sealed interface BreakdownItem {
    val name: String
    val count: Int

    /** The text a bar row shows above its bar. */
    val label: String get() = name

    /** The bar's length, 0..1; a title spans the whole row. */
    val ratio: Float get() = 1f

    /** The bar's length as a whole percent. */
    val percent: Int get() = Math.round(ratio * 100)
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
) : BreakdownItem {
    override val ratio: Float get() = progress / 100f
}
