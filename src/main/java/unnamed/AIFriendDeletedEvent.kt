package unnamed

/**
 * Posted once the AI friend with id was deleted.
 */
data class AIFriendDeletedEvent(val id: String) : BusEvent
