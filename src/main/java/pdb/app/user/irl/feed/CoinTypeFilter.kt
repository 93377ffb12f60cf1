/*
 * Matches badge nodes whose parent key is UserCoin; a null node or parent yields false.
 */
package pdb.app.user.irl.feed

import unnamed.BadgeNode

object CoinTypeFilter : (BadgeNode?) -> Boolean {

    override fun invoke(node: BadgeNode?): Boolean {
        return node?.parent?.key == "UserCoin"
    }

}
