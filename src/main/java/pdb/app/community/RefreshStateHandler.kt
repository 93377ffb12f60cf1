/*
 * Reacts only to false; a true value leaves the refresh indicator running.
 */
package pdb.app.community

class RefreshStateHandler(private val tab: HomeCommunityTab) : suspend (Boolean) -> Unit {
    override suspend fun invoke(value: Boolean) {
        // 结束下拉刷新加载动画
        if (!value) {
            tab.binding.refreshLayout.isRefreshing = false
        }
    }
}
