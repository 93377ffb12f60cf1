package unnamed

/**
 * A reply of kind [type] (a post reply or an analysis reply) was added or changed: [reply] under
 * [parentId], at [position] when it replaced a shown row.
 */
data class ReplyEvent(
    val type: GroupType,
    val reply: Comment,
    val parentId: String? = null,
    val position: Int = -1,
) : BusEvent
