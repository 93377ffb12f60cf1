package unnamed

/**
 * The detail page of board [boardId] was closed.
 */
data class BoardPageClosedEvent(val boardId: String) : BusEvent
