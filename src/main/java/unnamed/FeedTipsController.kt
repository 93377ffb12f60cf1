package unnamed

/** The newer feed's name for the queue of tips over the feed; see [OverlayQueue]. */
typealias FeedTipsController = OverlayQueue
