package unnamed

/**
 * The slot of a native ad in a comment list.
 */
class AdPlaceholder(val slot: Int = 0) : ResultItem
