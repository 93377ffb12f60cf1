package unnamed

/** A user was unblocked. */
data class UserUnblockedEvent(val uid: String) : BusEvent
