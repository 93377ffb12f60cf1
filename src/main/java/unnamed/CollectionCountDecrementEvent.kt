package unnamed

/** One item was taken out of a collection. */
data class CollectionCountDecrementEvent(val collectionId: String) : BusEvent
