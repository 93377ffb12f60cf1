/*
 * On each badge tree update, shows the UserCoin badge from that tree in the fragment's count view.
 */
package pdb.app.search.home

import unnamed.BadgeTree

class UserCoinObserver(
    private val fragment: HomeTrendingSearchFragment,
) : (BadgeTree) -> Unit {

    override fun invoke(badges: BadgeTree) =
        fragment.binding.countView.setCount(badges.getBadge("UserCoin"))

}
