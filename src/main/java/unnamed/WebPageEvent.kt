package unnamed

/**
 * Posted on the event bus when a web page (named by page) closes.
 */
data class WebPageEvent(val page: String) : BusEvent
