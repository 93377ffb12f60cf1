package unnamed

/**
 * Posted after an item was removed from a collection, or the removal failed (isSuccess false).
 */
data class ItemsRemovedEvent(
    override val type: String,
    override val itemId: String,
    val isSuccess: Boolean,
) : CollectionEvent
