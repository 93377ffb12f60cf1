package pdb.app.inbox.tabs

import android.os.Bundle
import android.view.View
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import pdb.app.inbox.AbsInboxPagerFragment
import pdb.app.inbox.InboxViewModel
import pdb.app.wording.R
import unnamed.inboxRepo

class LikesInboxPagerFragment : AbsInboxPagerFragment() {
    private fun getInboxViewModel() = viewModel as InboxViewModel

    private fun getInboxAdapter() = adapter

    /**
     * A getter, so every read calls loadMoreMutedChannels() again instead of reusing one flow.
     */
    override fun getPagingFlow() = getInboxViewModel().loadMoreMutedChannels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.topBar.setTitle(getString(R.string.inbox_tab_likes))

        observe {
            getInboxViewModel().mutedStateFlow.onEach { mutedStates ->
                resetLoadState()
                getInboxAdapter()
                    .refreshWithDiff(mutedStates)
            }.collect()
        }
    }

    override fun onRefresh() {
        getInboxViewModel()
            .clearMutedState()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Any exception from the badge reset is caught and dropped, so tearing down the view never
        // throws from here.
        runCatching {
            userContext.inboxRepo().resetInboxBadge { copy(unreadLike = 0) }
        }
    }
}
