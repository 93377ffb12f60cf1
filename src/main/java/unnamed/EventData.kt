package unnamed

/**
 * Posted when the user's membership of a board changes ([joinState] as in [BoardItem.joinState]);
 * [fromIndex] is the list position the change came from.
 */
data class EventData(
    val id: String,
    val state: Int,
    val fromIndex: Int
) : BusEvent {
    fun boardId(): String = id

    fun joinState(): Int = state

    val boardId: String get() = id

    val joinState: Int get() = state
}

/** Watchers name the board membership event JoinBoardBusEvent; posters build it as EventData. */
typealias JoinBoardBusEvent = EventData
