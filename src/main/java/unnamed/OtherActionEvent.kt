package unnamed

/**
 * Another action than vote or delete was taken on comment [commentId] at [position] (for example
 * pin, edit or hide), named by [action]; [payload] carries what changed.
 */
data class OtherActionEvent(
    val commentId: String,
    val position: Int,
    val action: String,
    val payload: Any? = null,
) : BusEvent
