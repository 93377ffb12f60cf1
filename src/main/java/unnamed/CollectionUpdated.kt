package unnamed

/** Posted after the collection [id] was renamed or re-described. */
data class CollectionUpdated(val id: String, val title: String, val description: String) : BusEvent
