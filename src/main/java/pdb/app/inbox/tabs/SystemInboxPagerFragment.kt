package pdb.app.inbox.tabs

import android.os.Bundle
import android.view.View
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import pdb.app.inbox.AbsInboxPagerFragment
import pdb.app.inbox.InboxViewModel
import pdb.app.wording.R
import unnamed.inboxRepo

class SystemInboxPagerFragment : AbsInboxPagerFragment() {
    /**
     * The cast throws ClassCastException if the inherited viewModel is another type.
     */
    private fun getInboxViewModel() = viewModel as InboxViewModel

    private fun getInboxAdapter() = adapter

    /**
     * A getter, so each access calls loadMorePendingChannels() again rather than holding one flow.
     */
    override fun getPagingFlow() = getInboxViewModel().loadMorePendingChannels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.topBar.setTitle(getString(R.string.common_system))

        observe {
            getInboxViewModel().pendingStateFlow.onEach { pendingStates ->
                resetLoadState()
                getInboxAdapter()
                    .refreshWithDiff(pendingStates)
            }.collect()
        }
    }

    override fun onRefresh() {
        getInboxViewModel()
            .clearExpiredState()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Errors from resetting systemCount are caught and ignored, so onDestroyView finishes
        // after super runs.
        runCatching {
            userContext.inboxRepo().resetInboxBadge { copy(unreadSystem = 0) }
        }
    }
}
