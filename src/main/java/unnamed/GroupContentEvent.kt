package unnamed

/**
 * Content [contentId] of kind [groupType] (a post, an analysis ...) was hidden or removed from
 * its group.
 */
data class GroupContentEvent(
    val groupType: String,
    val contentId: String,
    val position: Int = -1,
) : BusEvent {
    fun groupType(): String = groupType
}
