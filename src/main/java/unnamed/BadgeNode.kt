/*
 * Models a tree of badge counters, each node holding its own count, a dot-mode flag, an optional
 * parent link and a mutable child list. A node's total is recomputed on every read by walking its
 * subtree, with dot-mode nodes counting as at most one.
 */
package unnamed

data class BadgeNode(val key: String,
                     var badge: Int,
                     var isDotMode: Boolean = false,
                     val parent: BadgeNode? = null,
                     val child: ArrayList<BadgeNode> = arrayListOf()) {

    val totalBadge: Int
        get() = sumBadges(this)

    fun getEffectiveBadge(): Int {
        // Dot mode caps any count above one at one: badge 5 yields 1, while 0 or 1 pass through
        // unchanged.
        return if (isDotMode && badge > 1) 1 else badge
    }

    /**
     * Adds the effective badges of the whole subtree depth-first; a node of 2 with children 3 in
     * dot mode and 4 totals 2 + 1 + 4 = 7.
     */
    fun sumBadges(node: BadgeNode): Int {
        var total = 0
        node.child.forEach { child ->
            total += sumBadges(child)
        }
        return node.getEffectiveBadge() + total
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is BadgeNode) return false

        if (key != o.key) return false
        if (badge != o.badge) return false
        if (isDotMode != o.isDotMode) return false
        if (parent != o.parent) return false
        return if (child != o.child) false else true
    }

    override fun hashCode(): Int {
        var result = key.hashCode()
        result = 31 * result + badge.hashCode()
        result = 31 * result + isDotMode.hashCode()
        // Only the parent's key is hashed, so hashing does not climb the parent chain.
        result = 31 * result + (parent?.key?.hashCode() ?: 0)
        result = 31 * result + child.hashCode()
        return result
    }

    override fun toString(): String {
        return "BadgeNode(key=$key, badge=$badge, isDotMode=$isDotMode, parent=$parent, child=$child)"
    }
}
