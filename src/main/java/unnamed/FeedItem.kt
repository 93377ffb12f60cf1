package unnamed

/** An entry of the Connect story feed: a profile page or the loading page at its end. */
typealias FeedItem = Identifiable
