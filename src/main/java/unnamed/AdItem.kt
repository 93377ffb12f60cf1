package unnamed

/** A list row that shows an ad instead of content. */
open class AdItem
