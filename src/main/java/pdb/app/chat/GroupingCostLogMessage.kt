/*
 * Lazily formats a log line reporting the cost of grouping chat messages.
 */
package pdb.app.chat

class GroupingCostLogMessage(
    private val cost: Long
): () -> String {
    override fun invoke(): String {
        return "Chat message grouping cost $cost"
    }
}
