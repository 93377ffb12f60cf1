/*
 * Pushes the UserCoin badge from each badge tree update into the tab's coin badge view.
 */
package pdb.app.community

import unnamed.BadgeTree

class CoinBadgeObserver(private val tab: HomeCommunityTab) : (BadgeTree) -> Unit {
    override fun invoke(badges: BadgeTree) {
        val badge = badges.getBadge("UserCoin")
        tab.binding.coinBadge.setBadge(badge)
    }
}
