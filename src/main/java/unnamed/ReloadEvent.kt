package unnamed

/**
 * Posted on the event bus to make the shown page load its data again.
 */
object ReloadEvent
