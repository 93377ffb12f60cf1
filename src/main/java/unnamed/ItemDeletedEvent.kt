package unnamed

/** An item ([id]) was deleted and should leave the lists showing it. */
data class ItemDeletedEvent(val id: String) : BusEvent
