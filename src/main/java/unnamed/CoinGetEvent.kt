package unnamed

/**
 * Posted when the user chose to pay a paid action (scene, a RechargeType key) with coins; id is
 * the request it is for and tag what the caller passed along.
 */
data class CoinGetEvent(val scene: String, val id: String, val tag: String) : BusEvent
