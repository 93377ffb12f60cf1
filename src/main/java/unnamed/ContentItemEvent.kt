package unnamed

/**
 * A comment of an analysis thread was deleted: [commentId] at [position] of the list of replies
 * to [parentId] (a negative position means the analysis itself) on profile [profileId].
 */
data class ContentItemEvent(
    val profileId: String?,
    val analysisId: String?,
    val commentId: String,
    val parentId: String?,
    val position: Int = -1,
) : BusEvent
