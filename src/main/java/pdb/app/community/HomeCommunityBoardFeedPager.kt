/*
 * Shows the home community feed as a Compose FeedPager driven by the home view model's feed flow,
 * and routes taps on a post's child views to view-model actions. Scrolling reported by the pager
 * is forwarded to the parent fragment manager as a "ListScrolling" result, and the refreshing
 * state is passed in as the pager's scrollToTop flag. Boards are loaded once the view is created
 * and loaded again, with true, on each RefreshEvent from the event bus.
 */
package pdb.app.community

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import pdb.app.base.ui.BaseAdapter
import pdb.app.profilebase.FeedsAdapter
import pdb.app.profilebase.R
import pdb.app.repo.common.VoteType
import pdb.app.repo.community.CommunityPost
import unnamed.AppUtils
import unnamed.EventBus
import unnamed.FeedController
import unnamed.FeedPager
import unnamed.LoadingCallback
import unnamed.OnItemChildClickListener
import unnamed.IComment
import unnamed.PullDimens
import unnamed.RefreshEvent
import pdb.app.common.R as CommonR

class HomeCommunityBoardFeedPager : AbsFeedPager(), OnItemChildClickListener, View.OnClickListener,
    LoadingCallback {

    /**
     * A getter, so every read goes back to homeViewModel.feedFlow rather than caching one
     * controller.
     */
    override val feedController: FeedController
        get() = homeViewModel.feedFlow

    private var startTime = SystemClock.uptimeMillis()
    /**
     * Both branches post under the same "ListScrolling" key and differ only in the boolean.
     * parentFragmentManager throws when the fragment has no manager, and the catch drops any
     * failure, so a scroll callback never crashes the pager.
     */
    private fun publishScrollState(isScrolling: Boolean) {
        try {
            when (isScrolling) {
                true -> parentFragmentManager.setFragmentResult(
                    "ListScrolling",
                    Bundle().apply { putBoolean("isScrolling", true) }
                )

                else -> parentFragmentManager.setFragmentResult(
                    "ListScrolling",
                    Bundle().apply { putBoolean("isScrolling", false) }
                )
            }
        } catch (_: Throwable) {
        }
    }

    /**
     * scrollToTop is read through collectAsState, so the pager recomposes whenever refreshing
     * changes; canScrollUp copies the pager's latest answer into the inherited field.
     */
    override val content: @Composable () -> Unit
        get() = {
            val context = LocalContext.current
            FeedPager(
                modifier = Modifier.fillMaxSize(),
                feedLoader = feedController,
                feedEmptyCommentPrompt = CommunityPost.emptyPromptHelper.getEmptyCommentPrompts(context),
                viewModel = homeViewModel,
                scrollToTop = refreshing.collectAsState().value,
                notifyIsScrolling = { t -> publishScrollState(t) },
                canScrollUp = { up -> canScrollUp = up }
            )
        }

    override fun onVisibilityChanged(visible: Boolean) {
        // Only becoming visible re-applies the pull dimens for the activity's current dark mode; a
        // null activity skips this.
        if (visible) {
            activity?.let {
                PullDimens.applyDarkMode(it, AppUtils.isDarkMode(it))
            }
        }
    }

    override fun onItemChildClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        // Taps from any other adapter, or on items that are not CommunityPost, are ignored.
        if (adapter !is FeedsAdapter) return
        val item = adapter.getItem(position)
        val feed = item as? CommunityPost ?: return
        when (view.id) {
            R.id.ivFeedMore -> {
                homeViewModel.moreAction(
                    parentFragmentManager,
                    feed as IComment,
                    view,
                    position,
                    board = feed.board(),
                )
            }

            // A post not yet up-voted goes to likeOP; a second tap on an up-voted post goes to
            // updateVote with the same up type. The down-vote branch below mirrors this.
            R.id.ivVote, R.id.tvVoteCount -> if (!feed.isVoteUp()) {
                homeViewModel.likeOP(feed.boardId(), feed.id(), null, position, VoteType.up())
            } else {
                homeViewModel.updateVote(feed.boardId(), feed.id(), null, position, VoteType.up())
            }

            CommonR.id.ivDownVote, CommonR.id.tvDownVoteCount -> if (!feed.isVoteDown()) {
                homeViewModel.likeOP(feed.boardId(), feed.id(), null, position, VoteType.down())
            } else {
                homeViewModel.updateVote(feed.boardId(), feed.id(), null, position, VoteType.down())
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {

        }
    }

    override fun onRetry() {

    }

    override fun onRefresh() {
        // The controller is reset before the view model refreshes, so the refresh does not start
        // from the controller's earlier state.
        feedController.reset()
        homeViewModel.refresh(isRefreshing = true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        homeViewModel.loadBoards()
        // The subscription runs inside the launched coroutine, so it stops receiving events when
        // that coroutine ends.
        launch {
            EventBus.subscribe { event ->
                if (event is RefreshEvent) {
                    homeViewModel.loadBoards(true)
                }
            }
        }
    }

}
