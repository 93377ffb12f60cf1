package unnamed

/** Asks the feed screen to turn to the profile page at [position]. */
data class PageTurn(val position: Int)
