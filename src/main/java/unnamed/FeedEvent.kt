package unnamed

/**
 * A row of the community boards lists; [viewType] picks its holder (1 explore, 2 board, 3 view all).
 */
interface FeedEvent {
    val viewType: Int
}
