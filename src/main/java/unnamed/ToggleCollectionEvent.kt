package unnamed

/** An item ([itemId], of kind [itemType]) was added to ([added]) or taken out of a collection. */
data class ToggleCollectionEvent(val added: Boolean, val itemId: String, val itemType: String) : BusEvent
