package unnamed

/** A story ([irlId]) was uploaded. */
data class IrlUploadedEvent(val irlId: String?) : BusEvent
