package unnamed

/** The newer feed's name for the story player's touch interceptor; see [FeedPlayTouchInterceptor]. */
typealias StoryEventListener = FeedPlayTouchInterceptor
