package unnamed

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filter

/**
 * Badge counts (unread items, rewards waiting) kept as a tree: a node's badge is its own count
 * plus its children's badges. Observers hear of each node whose count changes.
 */
class StatusTree {

    private val nodes = LinkedHashMap<String, StatusNode>()
    private val changes = MutableSharedFlow<StatusNode?>(
        extraBufferCapacity = 64,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /**
     * Adds node under the node keyed parentKey (at the root when null or unknown).
     */
    @Synchronized
    fun add(parentKey: String?, node: StatusNode) {
        val parent = parentKey?.let { nodes[it] }
        node.parent = parent
        parent?.children?.add(node)
        nodes[node.key] = node
    }

    @Synchronized
    fun setCount(key: String, count: Int) {
        val node = nodes[key] ?: return
        if (node.count == count) return
        node.count = count
        changes.tryEmit(node)
    }

    /**
     * Tells the observers of key to read its badge again.
     */
    fun refresh(key: String) {
        changes.tryEmit(nodes[key])
    }

    @Synchronized
    fun getBadge(key: String): Int = nodes[key]?.let { badgeOf(it) } ?: 0

    fun kind(key: String): Int = getBadge(key)

    fun sumBadges(vararg keys: String): Int = keys.sumOf { getBadge(it) }

    private fun badgeOf(node: StatusNode): Int = node.count + node.children.sumOf { badgeOf(it) }

    /**
     * Calls collector now and after every change that passes filter; suspends until cancelled.
     */
    suspend fun observer(filter: (StatusNode?) -> Boolean = { true }, collector: StatusTree.() -> Unit) {
        collector(this)
        changes.filter(filter).collect { collector(this) }
    }
}
