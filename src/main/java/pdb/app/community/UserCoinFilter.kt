/*
 * Matches badge nodes whose parent key is UserCoin; a null node or parent never matches.
 */
package pdb.app.community

import unnamed.BadgeNode

object UserCoinFilter : (BadgeNode?) -> Boolean {
    override fun invoke(node: BadgeNode?): Boolean {
        return node?.parent?.key == "UserCoin"
    }
}
