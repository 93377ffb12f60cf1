package unnamed

/** Posted when a "users" span of a message is tapped: the users it stands for and the title of their list. */
data class UsersEvent(val users: List<*>, val title: String) : BusEvent
