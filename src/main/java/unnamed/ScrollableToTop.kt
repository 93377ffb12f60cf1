package unnamed

/**
 * A list page that goes back to its top, or refreshes when already there.
 */
interface ScrollableToTop {
    fun scrollToTopOrRefresh()
}
