package unnamed

/**
 * The badge tree of the signed-in user; the same class as BadgeTree.
 */
typealias StatusTree = BadgeTree
