package unnamed

/**
 * Posted on the event bus when a report on the content sourceId (of kind text) is sent.
 */
data class ReportSubmitEvent(val text: String, val sourceId: String)
