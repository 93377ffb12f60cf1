package unnamed

/** A past profile of the Connect feed as the rewind sheet lists it; see [FeedProfile]. */
typealias StoryGroup = FeedProfile
