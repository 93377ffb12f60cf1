/*
 * Shows the UserCoin count from a badge tree in the fragment's coin badge view.
 */
package pdb.app.search.discover

import unnamed.BadgeTree

class UserCoinObserver(private val fragment: HomeDiscoverFragment) : (BadgeTree) -> Unit {
    override fun invoke(badges: BadgeTree) {
        val count = badges.getBadge("UserCoin")
        fragment.bindingOf().coinBadge.setCount(count)
    }
}
