package unnamed

/**
 * A reply to analysis [analysisId] (or to one of its replies, [parentId]) was posted.
 */
data class ReplyCreatedEvent(
    val analysisId: String?,
    val parentId: String?,
    val reply: Comment,
) : BusEvent {
    fun analysisId(): String? = analysisId
}
