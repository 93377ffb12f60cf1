package unnamed

/**
 * The badge tree; the same class as StatusTree.
 */
typealias BadgeTree = StatusTree

typealias BadgeNode = StatusNode
