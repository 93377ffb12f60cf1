package unnamed

/**
 * Posted when the user's membership of a board changes ([type] is the join state as in
 * [BoardItem.joinState], joined by default); [position] is the list position the change came from.
 */
data class EventData(
    val id: String,
    val type: Int = 2,
    val position: Int
) : BusEvent {
    fun boardId(): String = id

    fun joinState(): Int = type

    val boardId: String get() = id

    val joinState: Int get() = type

    /** JoinBoardBusEvent's names for [type] and [position]. */
    val state: Int get() = type

    val fromIndex: Int get() = position
}

/** Watchers name the board membership event JoinBoardBusEvent; posters build it as EventData. */
typealias JoinBoardBusEvent = EventData
