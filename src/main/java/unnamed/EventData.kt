package unnamed

/**
 * Posted when the user's membership of a board changes ([joinState] as in [BoardItem.joinState]);
 * [fromIndex] is the list position the change came from.
 */
data class EventData(
    val id: String,
    private val state: Int,
    val fromIndex: Int
) : BusEvent {
    fun boardId(): String = id

    fun joinState(): Int = state
}
