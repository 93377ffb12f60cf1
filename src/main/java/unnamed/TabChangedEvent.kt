package unnamed

/** The Connect feed filters of this [tab] changed. */
data class TabChangedEvent(val tab: String?) : BusEvent
