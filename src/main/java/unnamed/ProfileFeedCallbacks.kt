package unnamed

/** The old feed's name for the feed pages' touch interceptor; see [PlayTouchInterceptor]. */
typealias ProfileFeedCallbacks = PlayTouchInterceptor
