package unnamed

/**
 * Content [id] of kind [type] was edited; [content] is its new text.
 */
data class ContentUpdateBusEvent(
    val type: GroupType,
    val id: String,
    val content: String?,
    val position: Int = -1,
) : BusEvent
