package unnamed

/**
 * One page of the Connect story feed: its profiles, the cursor of the next page (null at the end)
 * and how many pages ahead of the one shown are preloaded.
 */
data class FeedsPage(val feeds: List<FeedItem>, val nextKey: String?, val preloadDistance: Int)
