package unnamed

/** The Connect preference of this [tab] changed and its feed should reload. */
data class TabSelectedEvent(val tab: String?) : BusEvent
