package unnamed

/** A recommended group chat, as the recommendation screen names it. */
typealias ChatInfo = RecommendItem
