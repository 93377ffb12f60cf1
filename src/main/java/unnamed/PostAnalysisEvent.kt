package unnamed

/**
 * A comment of kind [type] (an analysis or one of its replies) was posted or edited: [comment] is
 * the new content, at [position] when an existing row changed, else -1.
 */
data class PostAnalysisEvent(
    val type: GroupType,
    val comment: Comment,
    val position: Int = -1,
) : BusEvent
