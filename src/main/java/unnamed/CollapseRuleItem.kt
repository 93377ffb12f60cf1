package unnamed

/**
 * A rule of a board: its title, its text, and examples of what it covers. The rule list shows it
 * collapsed to the title until tapped.
 */
data class CollapseRuleItem(
    val title: String,
    val content: String,
    val cases: List<String> = emptyList(),
    var isExpanded: Boolean = false,
)
