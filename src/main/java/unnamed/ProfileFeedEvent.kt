package unnamed

/** The old feed's name for a feed page's request; see [OverlayEvent]. */
typealias ProfileFeedEvent = OverlayEvent
