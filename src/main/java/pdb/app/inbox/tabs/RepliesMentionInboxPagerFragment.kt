package pdb.app.inbox.tabs

import android.os.Bundle
import android.view.View
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import pdb.app.inbox.AbsInboxPagerFragment
import pdb.app.inbox.InboxViewModel
import pdb.app.wording.R
import unnamed.inboxRepo

class RepliesMentionInboxPagerFragment : AbsInboxPagerFragment() {
    /**
     * The cast throws ClassCastException if the inherited viewModel is another type.
     */
    private fun getInboxViewModel() = viewModel as InboxViewModel

    private fun getInboxAdapter() = adapter

    override fun getPagingFlow() = getInboxViewModel().loadMoreUnreadChannels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.topBar.setTitle(getString(R.string.inbox_tab_replies_mentions))

        observe {
            // Each emission calls resetLoadState() before the adapter is diffed against the new
            // unread states.
            getInboxViewModel().unreadStateFlow.onEach { unreadStates ->
                resetLoadState()
                getInboxAdapter()
                    .refreshWithDiff(unreadStates)
            }.collect()
        }
    }

    override fun onRefresh() {
        getInboxViewModel()
            .clearUnreadState()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Failures while zeroing repliesCount are swallowed, so leaving the view never fails on
        // them.
        runCatching {
            userContext.inboxRepo().resetInboxBadge { copy(unreadReplyAndMention = 0) }
        }
    }
}
