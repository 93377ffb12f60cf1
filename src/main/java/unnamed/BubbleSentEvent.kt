package unnamed

/**
 * The recharge started for request [id] (of kind [key]) finished, so what waited on it can go on.
 */
data class BubbleSentEvent(
    val id: String,
    val key: String,
) : BusEvent
