package unnamed

/** Asks the chat screen to open the profile of the user it is with. */
object OpenProfileEvent : BusEvent
