package unnamed

typealias FeedItemEvent = BoardItem
