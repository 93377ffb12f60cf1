/*
 * Callback that reloads the feed for the current user in the view model's scope, then flags the
 * view model as refreshing.
 */
package pdb.app.community

import androidx.lifecycle.viewModelScope
import pdb.app.common.UserContext
import unnamed.FeedLoader

internal class RefreshFeedAction(
    private val feedLoader: FeedLoader,
    private val owner: HomeCommunityTabCompose
) : () -> Unit {
    override fun invoke() {
        feedLoader.reload(owner.viewModel.viewModelScope, UserContext.currentUserId(), true)
        owner.viewModel.markRefreshing(true)
    }
}
