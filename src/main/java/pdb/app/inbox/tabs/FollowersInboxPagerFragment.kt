/*
 * Followers tab of the inbox, paging through loadMoreArchivedChannels and redrawing the adapter
 * from each list that archivedStateFlow emits. Refreshing clears the archived state, and
 * destroying the view clears the follower unread count on the inbox badge.
 */
package pdb.app.inbox.tabs

import android.os.Bundle
import android.view.View
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import pdb.app.inbox.AbsInboxPagerFragment
import pdb.app.wording.R
import unnamed.inboxRepo

class FollowersInboxPagerFragment : AbsInboxPagerFragment() {
    override fun getPagingFlow() = viewModel.loadMoreArchivedChannels()

    override fun onDestroyView() {
        super.onDestroyView()
        // runCatching keeps a failed badge reset from throwing while the view is torn down.
        kotlin.runCatching {
            userContext.inboxRepo().resetInboxBadge {
                copy(unreadFollower = 0)
            }
        }
    }

    override fun onRefresh() {
        viewModel.clearArchivedState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.topBar.setTitle(getString(R.string.inbox_tab_followers))
        observe {
            // Each emitted list first resets the loading state, then is diffed into the adapter.
            viewModel.archivedStateFlow.onEach { list ->
                resetLoadState()
                adapter.refreshWithDiff(list)
            }.collect()
        }
    }
}
