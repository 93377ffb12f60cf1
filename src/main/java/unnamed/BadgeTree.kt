/*
 * Keeps a keyed tree of badge nodes under a fixed root and publishes each changed node through a
 * state flow. Nodes must be added with addNode before setBadge, resetBadge or the getters can find
 * them. The setters change the node in place and then emit a copy, which collectUpdates turns into
 * callbacks carrying the whole tree.
 */
package unnamed

import androidx.collection.ArrayMap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull

class BadgeTree(rootKey: String = "ROOT") {
    /**
     * Flat index of every node by key, root included, so passing the root key as parentKey also
     * works.
     */
    private val nodeMap = ArrayMap<String, BadgeNode>()
    private val rootNode = BadgeNode(rootKey, 0)

    private val mutableState = MutableStateFlow<BadgeNode?>(null)
    // The initial null value is passed on to collectors as well
    val state: StateFlow<BadgeNode?> = mutableState

    init {
        nodeMap[rootNode.key] = rootNode
    }

    /**
     * Throws on a duplicate key or an unknown parentKey, and a null parentKey attaches the node
     * under the root. The copy with parent set is what gets linked and indexed.
     */
    fun addNode(parentKey: String?, node: BadgeNode) {
        if (nodeMap.containsKey(node.key)) {
            throw RuntimeException("Already contain node $node")
        }

        if (parentKey == null) {
            val childNode = node.copy(parent = rootNode)
            rootNode.child.add(childNode)
            nodeMap[childNode.key] = childNode
        } else {
            if (!nodeMap.containsKey(parentKey)) {
                throw RuntimeException("No parent no of $parentKey")
            }

            nodeMap[parentKey]!!.let {
                val childNode = node.copy(parent = it)
                it.child.add(childNode)
                nodeMap[childNode.key] = childNode
            }
        }
    }

    fun resetBadge(key: String) {
        nodeMap[key]?.let {
            it.badge = 0
            mutableState.value = it.copy()
        }
    }

    fun getBadge(key: String): Int {
        return nodeMap[key]?.totalBadge ?: 0
    }

    fun sumBadges(vararg keys: String): Int {
        var totalBadge = 0
        for (key in keys) {
            totalBadge += nodeMap[key]?.totalBadge ?: 0
        }
        return totalBadge
    }

    /**
     * Calls onUpdate at once, then again for each non-null emission the filter accepts. A
     * StateFlow replays its current value to a new collector, so a tree that has already changed
     * gives two calls at start.
     */
    suspend fun collectUpdates(filter: (BadgeNode) -> Boolean = {true }, onUpdate: (BadgeTree) -> Unit) {
        onUpdate(this)
        mutableState.filterNotNull().filter { filter(it) }.collect {
            onUpdate(this)
        }
    }

    fun setBadge(key: String, badge: Int, dotMode: Boolean? = null) {
        nodeMap[key]?.let {
            it.badge = badge
            // A null dotMode keeps the current mode.
            it.isDotMode = dotMode ?: it.isDotMode
            Log2.d { "setBadge ${key} -> ${badge}" }
            mutableState.value = it.copy()
        }
    }
}
