package unnamed

/**
 * A span that shows a pressed state and takes long clicks (see LongClickableSpan).
 */
typealias TouchableSpan = LongClickableSpan
