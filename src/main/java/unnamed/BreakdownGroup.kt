/*
 * Groups vote breakdown cells. Its key defaults to the first cell's name, or to a random UUID when
 * there is none.
 */
package unnamed

import java.util.UUID

data class BreakdownGroup(val breakdowns: List<VoteBreakdownCell>, val key: String = breakdowns.firstOrNull()?.name ?: UUID.randomUUID().toString())
