package unnamed

/** A post edit as Post receives it (see [UpdatePostBusEvent]). */
typealias PostUpdateEvent = UpdatePostBusEvent
