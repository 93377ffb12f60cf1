package unnamed

/** A collection was deleted. */
data class CollectionRemovedEvent(val collectionId: String) : BusEvent
