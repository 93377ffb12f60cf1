package unnamed

/**
 * Content [targetId] of kind [targetType] was saved to or removed from a collection.
 */
data class SaveEvent(
    val targetId: String,
    val targetType: String,
    val saved: Boolean,
) : BusEvent
