package unnamed

/**
 * Posted on the event bus when the server accepted a report on the content sourceId (of kind
 * text).
 */
data class ReportSuccessEvent(val text: String, val sourceId: String) : BusEvent
