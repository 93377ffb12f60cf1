package unnamed

/** A user's profile data changed. */
data class UserUpdatedEvent(val userId: String) : BusEvent
