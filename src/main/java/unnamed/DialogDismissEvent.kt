package unnamed

/**
 * Posted on the EventBus when an offer dialog is dismissed.
 */
class DialogDismissEvent : BusEvent
