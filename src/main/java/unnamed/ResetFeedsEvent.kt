package unnamed

/** The Connect feeds were reset and start again from the first one. */
class ResetFeedsEvent : BusEvent
