package unnamed

/**
 * Something shown on profile [profileId] changed (for example its reactions); its screens reload.
 */
data class ProfileChangedEvent(val profileId: String) : BusEvent
