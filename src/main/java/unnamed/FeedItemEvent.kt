package unnamed

typealias FeedItemEvent = BoardItem

/** JoinBoardDirectTask names the board it joins BoardProfile. */
typealias BoardProfile = BoardItem
