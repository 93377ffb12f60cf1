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

/**
 * Reply [replyId] of analysis [analysisId] on profile [profileId] was deleted; [position] is its
 * row in the sender's list, or -1.
 */
data class ReplyDeletedEvent(
    val profileId: String?,
    val analysisId: String?,
    val replyId: String?,
    val position: Int = -1,
) : BusEvent {
    fun profileId(): String? = profileId

    fun analysisId(): String? = analysisId

    fun replyId(): String? = replyId
}
