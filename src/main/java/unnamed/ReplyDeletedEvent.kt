package unnamed

/**
 * A comment of an analysis thread was deleted: reply [replyId] under [topReferId] of analysis
 * [sourceId] on profile [resourceHolderId], at [position] of the sender's list. Without a reply
 * id (or with a negative position and the analysis' own id) the analysis itself was deleted.
 */
data class ReplyDeletedEvent(
    val resourceHolderId: String?,
    val sourceId: String?,
    val topReferId: String? = null,
    val replyId: String? = null,
    val position: Int = -1,
) : BusEvent {
    val profileId: String? get() = resourceHolderId

    val analysisId: String? get() = sourceId

    val commentId: String? get() = replyId

    val parentId: String? get() = topReferId

    fun profileId(): String? = resourceHolderId

    fun analysisId(): String? = sourceId

    fun replyId(): String? = replyId
}
