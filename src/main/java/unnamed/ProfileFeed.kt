package unnamed

/** A profile page of the Connect feed, under the name the feed screens use; see [FeedProfile]. */
typealias ProfileFeed = FeedProfile
