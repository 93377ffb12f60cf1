package unnamed

/**
 * One badge of the status tree: its own count, and its parent once it is added to a tree.
 */
class StatusNode(val key: String, count: Int) {
    var count: Int = count
        internal set

    var parent: StatusNode? = null
        internal set

    internal val children = mutableListOf<StatusNode>()

    override fun toString(): String = "StatusNode($key, $count)"
}
