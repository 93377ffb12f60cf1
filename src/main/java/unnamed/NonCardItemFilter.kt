package unnamed

/**
 * Keeps only events that are not CardItem instances.
 */
object NonCardItemFilter : (FeedEvent) -> Boolean by  { it !is CardItem}
