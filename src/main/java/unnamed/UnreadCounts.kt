package unnamed

/**
 * An unread (or waiting) count shown as a badge.
 */
data class UnreadCounts(val count: Int = 0)
