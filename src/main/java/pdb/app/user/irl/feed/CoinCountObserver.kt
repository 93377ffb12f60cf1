/*
 * Shows the UserCoin badge from each badge tree it receives on the fragment's coin badge view.
 */
package pdb.app.user.irl.feed

import unnamed.BadgeTree

class CoinCountObserver(private val fragment: HomeFeedsFragment) : (BadgeTree) -> Unit {
    override fun invoke(tree: BadgeTree) {
        val badge = tree.getBadge("UserCoin")
        fragment.binding.coinBadge.setCount(badge)
    }
}
