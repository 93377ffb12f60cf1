package unnamed

/**
 * The slot of a native ad in a comment list.
 */
class AdPlaceholder(val slot: Int = 0) : ResultItem

/** The slot an ad view fills; the ad views name it this way. */
typealias AdPlaceHolder = AdPlaceholder
