package unnamed

/**
 * Posted on the event bus when the follow state with userId changes (relationState as the
 * server names it); position is that user's row in the list that made the change, or -1.
 */
data class RelationStateEvent(
    val userId: String,
    val relationState: String?,
    val position: Int = -1,
) : BusEvent

typealias RelationChangedEvent = RelationStateEvent
