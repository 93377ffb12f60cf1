package unnamed

/**
 * An adapter met an item type it has no cell for.
 */
class UnhandledItemException : IllegalStateException("Unhandled item type")
