package unnamed

/** Posted after an analysis [cid] on profile [profileId] is edited. */
data class EditAnalysisBusEvent(
    val profileId: String,
    val cid: String,
    val content: String?,
    val editData: CommentEditData
) : BusEvent {
    /** The new text and tags, as the comment lists apply them. */
    val comment: CommentEditData
        get() = editData
}
