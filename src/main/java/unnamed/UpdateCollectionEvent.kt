package unnamed

/** A collection's title and description were edited. */
data class UpdateCollectionEvent(val collectionId: String, val title: String, val desc: String) : BusEvent
