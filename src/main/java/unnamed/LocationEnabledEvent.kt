package unnamed

/** Location sharing was turned on for the Connect feed. */
class LocationEnabledEvent : BusEvent
