package unnamed

/**
 * Posted by AdLoadingDialog when no ad showed in time and the fallback route was opened; [tag] is
 * what the dialog was shown with.
 */
data class PostEvent(val tag: String) : BusEvent
