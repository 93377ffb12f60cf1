package unnamed

/**
 * The "explore boards" cell at the head of the community boards row.
 */
object ExploreBoardEntry : FeedEvent {
    override val viewType: Int = 1
}
