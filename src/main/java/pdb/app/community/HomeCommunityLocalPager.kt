package pdb.app.community

import unnamed.FeedListController

/**
 * The nearby (region) tab of the community page: posts from the user's region, in the same post
 * list as the Explore tab.
 */
class HomeCommunityLocalPager : HomeCommunityTrendingPager() {
    override fun pageController(): FeedListController = homeViewModel.localFeed()
}
