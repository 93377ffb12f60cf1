package pdb.app.community

import unnamed.FeedListController

/**
 * The Following tab of the community page: posts of the users and boards the user follows, in the
 * same post list as the Explore tab.
 */
class HomeCommunityFollowingPager : HomeCommunityTrendingPager() {
    override fun pageController(): FeedListController = homeViewModel.followingFeed()
}
