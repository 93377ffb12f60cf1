package unnamed

/**
 * Posted on the event bus to ask the shown lists to load again.
 */
object RefreshEvent
