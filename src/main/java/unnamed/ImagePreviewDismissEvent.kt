package unnamed

/** Posted when the image preview for [tag] closes, at page [position], so the source can scroll to it. */
data class ImagePreviewDismissEvent(val tag: String, val position: Int) : BusEvent
