/*
 * Accepts nodes keyed "Friends" or "Chats" or whose parent is "Friends"; null gives false.
 */
package pdb.app.inbox.chats

import unnamed.BadgeNode

internal object TabFilterPredicate : (BadgeNode?) -> Boolean {
    override fun invoke(node: BadgeNode?): Boolean {
        return node?.parent?.key == "Friends" || node?.key == "Friends" || node?.key == "Chats"
    }
}
