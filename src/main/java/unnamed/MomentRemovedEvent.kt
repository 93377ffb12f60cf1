package unnamed

/** The post behind a moment was deleted. */
data class MomentRemovedEvent(val postId: String) : BusEvent
