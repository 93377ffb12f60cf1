package unnamed

/**
 * Posted on the EventBus once the server has redeemed an in-app purchase of productId (coins,
 * question tokens).
 */
data class PurchaseRedeemedEvent(val productId: String) : BusEvent
