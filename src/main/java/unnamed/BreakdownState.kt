/*
 * Immutable holder of a title, a nullable cover and three collections defaulting empty.
 */
package unnamed

data class BreakdownState(
    val coverModel: Any?,
    val title: String,
    val countLetter: List<Any?> = listOf(),
    val breakdownGroups: List<Any?> = listOf(),
    val expendCell: Set<Any?> = emptySet()
)
