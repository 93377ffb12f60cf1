package unnamed

/**
 * Checks on the rows of the community boards lists.
 */
object FeedEventChecks {
    /** Fails unless [event] is the "view all" row (view type 3). */
    fun check(event: FeedEvent) {
        check(event.viewType == 3) { "row of view type ${event.viewType} is not a view-all row" }
    }
}
