/*
 * Vote breakdown data whose shown list, unless passed in, follows the expand flag.
 */
package unnamed

data class VoteBreakdownCell(
    val breakdowns: List<VotePropertyBreakdown>,
    val showHot: Boolean,
    val aboutLink: String = "",
    val countStr: String = "",
    val name: String,
    val isExpend: Boolean = false,
    val displayBreakdowns: List<VotePropertyBreakdown> =
        if (isExpend) {
            breakdowns
        } else {
            // When collapsed, ten breakdowns show only the first four, while three show all three.
            breakdowns.take(4)
        }
)
