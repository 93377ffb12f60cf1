package unnamed

/**
 * Keeps count of a feed's loaded items for its page: a new page is wanted once fewer than
 * [threshold] unseen items are left. [isItemFlow] feeds count single items (not rows); paging
 * events are logged at [logLevel]. A disabled helper asks for nothing.
 */
class PagingHelper(val threshold: Int, val logLevel: Int, val isItemFlow: Boolean) {
    private var enabled = true
    private var count = 0

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /** Takes the items loaded so far. */
    fun update(items: List<*>) {
        count = items.size
        if (logLevel <= android.util.Log.DEBUG) {
            Logger3.debug("PagingHelper") { "items $count, enabled $enabled" }
        }
    }

    /** Forgets the loaded items (the feed starts again from its first page). */
    fun reset() {
        count = 0
    }

    /** Whether the item at [position] is close enough to the end to load the next page. */
    fun shouldLoadMore(position: Int): Boolean = enabled && position >= count - threshold
}
