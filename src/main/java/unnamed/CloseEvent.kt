package unnamed

/**
 * Posted on the EventBus to close the open picker sheets.
 */
class CloseEvent : BusEvent
