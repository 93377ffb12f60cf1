/*
 * Bus event naming a board; state defaults to 2 and fromIndex to -1.
 */
package unnamed

data class JoinBoardBusEvent(
    val boardId: String,
    val state: Int = 2,
    val fromIndex: Int = -1,
) : BaseEvent()
