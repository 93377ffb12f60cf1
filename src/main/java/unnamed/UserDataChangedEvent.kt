package unnamed

/** The data of user [userId] changed. */
data class UserDataChangedEvent(val userId: String) : BusEvent
