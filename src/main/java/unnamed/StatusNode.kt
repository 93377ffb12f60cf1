package unnamed

/**
 * A node of the status tree; the same class as BadgeNode.
 */
typealias StatusNode = BadgeNode
