/*
 * Selects the community tab that matches the configured default tab name, after logging that name.
 */
package pdb.app.community

import unnamed.AppLogger

private const val TAG = "TabSelectionHandler"

class TabSelectionHandler(private val tab: HomeCommunityTab) : suspend (String?) -> Unit {

    // 根据 TabName 选择默认频道，未知或为空时选择 Explore
    override suspend fun invoke(tabName: String?) {
        AppLogger.d(AppLogger.TAG, msg = TabLogLambda(tabName))
        // Matching is exact and case-sensitive: "latest" selects the region tab, but "Latest"
        // falls through to the explore tab.
        when (tabName) {
            "following" -> {
                HomeCommunityTab.selectTabOf(tab, R.id.homeCommFollowingTab)
            }

            "latest" -> {
                HomeCommunityTab.selectTabOf(tab, R.id.homeCommRegionTab)
            }

            "boards" -> {
                HomeCommunityTab.selectTabOf(tab, R.id.homeCommBoardsTab)
            }

            else -> HomeCommunityTab.selectTabOf(tab, R.id.homeCommExploreTab)
        }
    }
}
