/*
 * True only when the badge's parent key is UserCoin; a null node or parent gives false.
 */
package pdb.app.search.discover

import unnamed.BadgeNode

object IsUserCoinFilter : (BadgeNode?) -> Boolean {
    override fun invoke(value: BadgeNode?): Boolean = value?.parent?.key == "UserCoin"
}
