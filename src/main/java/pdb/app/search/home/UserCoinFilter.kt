/*
 * Accepts only badge nodes whose parent key is UserCoin; a null node or parent is rejected.
 */
package pdb.app.search.home

import unnamed.BadgeNode

object UserCoinFilter : (BadgeNode?) -> Boolean {

    override fun invoke(node: BadgeNode?): Boolean =
        node?.parent?.key == "UserCoin"

}
