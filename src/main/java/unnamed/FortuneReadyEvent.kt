package unnamed

/** Posted when the server says the fortune reading [fortuneId] is ready. */
data class FortuneReadyEvent(val fortuneId: String) : BusEvent
