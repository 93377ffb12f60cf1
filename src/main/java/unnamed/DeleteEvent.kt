package unnamed

/**
 * A comment ([cid]) was deleted, at [position] of the sender's list (-1 when not known); with a
 * [targetId] only the row of that id is looked up. [postId] names the post it was under, when known.
 */
data class DeleteEvent(
    val cid: String?,
    val position: Int = -1,
    val targetId: String? = null,
    val postId: String? = null,
) : BusEvent {
    fun cid(): String? = cid
    fun targetId(): String? = targetId
}
