package unnamed

/** An entry that an [EventTimeline] records. */
interface Event
