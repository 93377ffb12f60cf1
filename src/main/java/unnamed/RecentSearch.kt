package unnamed

/**
 * An entry of the search starter's "recent searches": the query text as the user typed it (the
 * search repository keeps the last few).
 */
typealias RecentSearch = String

/** An entry of the search starter's "hot searches": the query text shown on the chip. */
typealias HotSearch = String
