package unnamed

/** The old feed's name for the feed pages' touch interceptor; see [FeedPlayTouchInterceptor]. */
typealias ProfileFeedCallbacks = FeedPlayTouchInterceptor
