package unnamed

/** A store product was bought. */
data class PurchasedEvent(val productId: String) : BusEvent
