package unnamed

/** The profile being shown must be loaded again. */
class ProfileRefreshEvent : BusEvent
