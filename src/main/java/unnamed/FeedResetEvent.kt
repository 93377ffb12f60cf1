package unnamed

/** The Connect feed must start again from its first page. */
class FeedResetEvent : BusEvent
