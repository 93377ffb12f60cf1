/*
 * Awards tab of the inbox, paging through loadMoreRequestChannels and redrawing the adapter from
 * each list that requestStateFlow emits. Refreshing clears the request state, and destroying the
 * view clears the award unread count on the inbox badge.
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

class AwardsInboxPagerFragment : AbsInboxPagerFragment() {
    override fun getPagingFlow() = viewModel.loadMoreRequestChannels()

    override fun onDestroyView() {
        super.onDestroyView()
        // runCatching keeps a failed badge reset from throwing during view teardown.
        kotlin.runCatching {
            userContext.inboxRepo().resetInboxBadge {
                copy(unreadAward = 0)
            }
        }
    }

    override fun onRefresh() {
        viewModel.clearRequestState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.topBar.setTitle(getString(R.string.awards))
        observe {
            // Each emission first resets the loading state, then diffs the new list into the
            // adapter.
            viewModel.requestStateFlow.onEach { list ->
                resetLoadState()
                adapter.refreshWithDiff(list)
            }.collect()
        }
    }
}
