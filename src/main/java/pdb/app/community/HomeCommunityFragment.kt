/*
 * Shows the community home feed: a RecyclerView of posts that takes its items from the view
 * model's refresh state and pages through the adapter's load-more wrapper. Pull-to-refresh reloads
 * the view model data and retries the adapter. Events from the app-wide bus either patch single
 * items in the adapter or go to the view model. Taps on parts of a post become view-model calls
 * for menus, votes and follows, or open a chat. The first visible position is saved with the
 * instance state and restored once, when the first non-null feed result arrives.
 */
package pdb.app.community

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.wigets.LoadStatusView
import pdb.app.base.wigets.StateLayout
import pdb.app.base.wigets.UserFollowStateView
import pdb.app.common.BaseUserNoStateFragment
import pdb.app.common.UserContext
import pdb.app.common.track.Track
import pdb.app.community.databinding.FragmentHomeCommunityBinding
import pdb.app.profilebase.FeedsAdapter
import pdb.app.repo.common.VoteType
import pdb.app.repo.community.CommunityPost
import unnamed.AppUtils
import unnamed.CmsManager
import unnamed.EventBusPoster
import unnamed.EventData
import unnamed.ExploreBoardEntry
import unnamed.FeedCardEvent
import unnamed.BoardItem
import unnamed.FeedUpdateEvent
import unnamed.GroupContentEvent
import unnamed.GroupType
import unnamed.NativeAdCache
import unnamed.OnItemClickListener
import unnamed.PostCommentCountBusEvent
import unnamed.PostPublishEvent
import unnamed.PullDimens
import unnamed.ScrollableToTop
import unnamed.TextContentEvent
import unnamed.ViewBindingProperty
import unnamed.enableAfterDelay
import unnamed.isFollowing
import unnamed.openChat

/**
 * Hosts the feed and acts as the adapter's child-click callback, the click handler for top-bar and
 * banner views, and the target of scroll-to-top requests.
 */
class HomeCommunityFragment() :
    BaseUserNoStateFragment<HomeCommunityViewModel>(
        R.layout.fragment_home_community,
        HomeCommunityViewModel::class.java,
        true
    ),
    OnItemClickListener,
    View.OnClickListener,
    ScrollableToTop {

    /**
     * When the root view is a StateLayout, the layout's views sit inside its content view, so the
     * binding is made there, falling back to the root if no content view is found; otherwise it
     * binds to the root directly.
     */
    private val binding by ViewBindingProperty { fragment ->
        val stateLayout = fragment.requireView() as? StateLayout
        if (stateLayout == null) {
            FragmentHomeCommunityBinding.bind(fragment.requireView())
        } else {
            FragmentHomeCommunityBinding.bind(stateLayout.findContentView() ?: fragment.requireView())
        }
    }

    /**
     * Created on first use and kept for the whole fragment instance, not just its view, which is
     * why its states are reset in onDestroy; the ad cache is bound to the fragment lifecycle.
     */
    private val feedsAdapter by lazy {
        FeedsAdapter(
            needBoardItem = false,
            theme = -1,
            needPeekUpdate = true,
            showImage = true,
            isQuotePost = true,
            showHiddenRule = false,
            showStatus = true,
            nativeAdCache = NativeAdCache(lifecycle),
            decorationBackgroundRes = pdb.app.base.R.color.content_bg,
            saveVisibleLocation = true,
            showPinnedTag = false
        )
    }

    /**
     * Counts taps since the last refresh; it is cleared only when a refresh fires, not after a
     * slow tap.
     */
    private var tapCount = 0
    /**
     * Starts at construction time, but the first tap alone can never refresh, because tapCount
     * must exceed one.
     */
    private var lastTapTime = SystemClock.uptimeMillis()

    override fun onVisibilityChanged(visible: Boolean) {
        if (!visible) return
        activity?.let {
            PullDimens.updateStatusBar(it, AppUtils.isDarkMode(it))
        }
    }

    /**
     * Always jumps to the top first. Example: a tap at 1000 ms makes tapCount 1, so nothing
     * refreshes; a tap at 1300 ms makes it 2 with a 300 ms gap, so a refresh starts and the count
     * returns to 0. With a slow second tap at 1700 ms the count stays at 2, so a quick third tap
     * at 1900 ms refreshes.
     */
    override fun scrollToTopOrRefresh() {
        binding.rvFeeds.scrollToPosition(0)
        val currentTime = SystemClock.uptimeMillis()
        tapCount++
        // A second tap within 500 ms triggers a refresh
        if (currentTime - lastTapTime < 500L && tapCount > 1) {
            // Skipping autoRefresh while a refresh is running keeps a quick tap from starting a
            // second one.
            if (!binding.refreshLayout.isRefreshing()) {
                binding.refreshLayout.autoRefresh()
            }
            tapCount = 0
        }
        lastTapTime = currentTime
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            pdb.app.base.R.id.appTopBaInboxAction -> {
                Router.toInbox()
            }

            pdb.app.base.R.id.layoutBanner -> {
                // Reads the banner's current value; with no result the click does nothing. In-app
                // routing is tried first, and the target is opened as an external link only when
                // no route accepts it.
                val result = CmsManager.bannerStateFlow.value.result ?: return
                if (!Router.tryRoute(result.targetLink)) {
                    AppUtils.openLink(requireContext(), result.targetLink)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        feedsAdapter.resetStates()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        runCatching {
            // requireView throws once the view is gone, and the cast needs the LinearLayoutManager
            // set in onViewCreated; runCatching lets the state save skip the position instead of
            // crashing.
            val firstVisibleItemPosition =
                (binding.rvFeeds.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            outState.putInt("feedPosition", firstVisibleItemPosition)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        UserContext.refresh()
        binding.root.setVerticalGesture(true)

        // With no animator, patching or diffing rows redraws them in place without change
        // animations.
        binding.rvFeeds.itemAnimator = null
        binding.rvFeeds.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(
                    recyclerView: RecyclerView,
                    newState: Int,
                ) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // parentFragmentManager throws when the fragment is detached, so a failure
                    // just drops the notice. Only IDLE and DRAGGING are reported; SETTLING sends
                    // nothing, so the parent sees a fling as scrolling until the list comes to
                    // rest.
                    runCatching {
                        when (newState) {
                            RecyclerView.SCROLL_STATE_IDLE ->
                                parentFragmentManager.setFragmentResult(
                                    "ListScrolling",
                                    bundleOf("isScrolling" to false)
                                )

                            RecyclerView.SCROLL_STATE_DRAGGING ->
                                parentFragmentManager.setFragmentResult(
                                    "ListScrolling",
                                    bundleOf("isScrolling" to true)
                                )
                        }
                    }
                }
            }
        )
        binding.rvFeeds.layoutManager = LinearLayoutManager(requireContext())

        // finishRefresh runs right away, so the indicator closes without waiting for the loads it
        // has started.
        binding.refreshLayout.setOnRefreshListener {
            viewModel.loadAll()
            viewModel.loadBoards(true)
            feedsAdapter.retryLoad()
            it.finishRefresh()
        }
        feedsAdapter.setCallback(this)
        // Footer showing load state; its retry button resets the adapter.
        val loadStatusView = LoadStatusView(requireContext(), customBottomPadding = 100, showLoading = true)
        loadStatusView.setOnErrorRetryClick {
            feedsAdapter.reset(true)
        }

        // The provider lambda reads viewModel.refreshFlow whenever the wrapper asks for it, not
        // once here.
        binding.rvFeeds.adapter = feedsAdapter.withLoadMore(
            lifecycle = lifecycle,
            emptyViewEnabled = false,
            errorViewEnabled = false,
            loadStateBottomView = loadStatusView,
            loadFlowProvider = {
                viewModel.refreshFlow
            }
        )
        // Null without saved state and -1 when no position was stored; both mean no scroll.
        var pendingFeedIndex = savedInstanceState?.getInt("feedPosition", -1)
        launchInScope {
            // A null result returns before the restore step, so the saved position waits for the
            // first non-null result; after that it is cleared and later refreshes keep the user's
            // place.
            viewModel.refreshState.collect { dataState ->
                feedsAdapter.refreshWithDiff(dataState.result ?: return@collect)
                pendingFeedIndex?.let {
                    // Position 0 is skipped because the list already starts at the top.
                    if (it > 0) {
                        binding.rvFeeds.scrollToPosition(it)
                    }
                }
                pendingFeedIndex = null
            }
        }

        launchInScope {
            // when runs only the first matching branch, so an event that matches several checks
            // goes to the earliest; a GroupContentEvent for another group type, or an unpublished
            // PostPublishEvent, falls through to the later checks.
            EventBusPoster.observe {
                when {
                    it is FeedUpdateEvent -> {
                        feedsAdapter.onFeedUpdate(it)
                    }

                    it is PostCommentCountBusEvent -> {
                        feedsAdapter.updateCommentCount(it)
                    }

                    it is GroupContentEvent && it.groupType() == GroupType.POST.text -> {
                        feedsAdapter.onGroupContentEvent(it)
                    }

                    // Text content events reach the adapter whatever their text.
                    it is TextContentEvent -> {
                        feedsAdapter.onTextContentEvent(it)
                    }

                    it is EventData -> {
                        viewModel.onEventData(it)
                    }

                    it is PostPublishEvent && it.isPublished() -> {
                        // The new post is added at the head and the list scrolls to it so it is in
                        // view.
                        feedsAdapter.prependData(
                            listOf(it.post())
                        )
                        binding.rvFeeds.scrollToPosition(0)
                    }

                    it is FeedCardEvent -> {
                        feedsAdapter.onFeedCardEvent(it)
                    }
                }
            }
        }
    }

    override fun onItemChildClick(
        adapter: BaseAdapter<*, *, *>,
        view: View,
        position: Int,
    ) {
        // Choose the action by which adapter sent the click, then by the item or child view.
        when (adapter) {
            is HomeBoardsAdapter -> {
                val item = adapter.getItem(position)
                when (item) {
                    is ExploreBoardEntry -> {
                        Router.toExploreBoard()
                    }

                    is BoardItem -> {
                        // Opens the board and also records it as selected in the view model.
                        Router.toBoard(item.id)
                        viewModel.selectBoard(item.id)
                    }
                }
            }

            is FeedsAdapter -> {
                // Rows that are not posts ignore child clicks.
                val post = adapter.getItem(position) as? CommunityPost ?: return
                when (view.id) {
                    pdb.app.profilebase.R.id.ivFeedMore -> {
                        viewModel.showPostMenu(
                            parentFragmentManager,
                            post,
                            view,
                            position,
                            board = post.board(),
                            isBlock = false,
                            isTargetPost = true
                        )
                    }

                    pdb.app.profilebase.R.id.ivVote,
                    pdb.app.profilebase.R.id.tvVoteCount -> {
                        // The button toggles: it votes up when the post has no up vote yet and
                        // cancels the up vote otherwise; the row position is passed so the view
                        // model can update that row.
                        if (!post.isVoteUp()) {
                            viewModel.vote(
                                post.boardId(),
                                post.id(),
                                null,
                                position,
                                VoteType.up()
                            )
                        } else {
                            viewModel.cancelVote(
                                post.boardId(),
                                post.id(),
                                null,
                                position,
                                VoteType.up()
                            )
                        }
                    }

                    pdb.app.common.R.id.ivDownVote,
                    pdb.app.common.R.id.tvDownVoteCount -> {
                        // Same toggle as above, for the down vote.
                        if (!post.isVoteDown()) {
                            viewModel.vote(
                                post.boardId(),
                                post.id(),
                                null,
                                position,
                                VoteType.down()
                            )
                        } else {
                            viewModel.cancelVote(
                                post.boardId(),
                                post.id(),
                                null,
                                position,
                                VoteType.down()
                            )
                        }
                    }

                    pdb.app.profilebase.R.id.ivFollowChatState -> {
                        // The same view offers chat or follow, depending on what it currently
                        // shows.
                        if ((view as UserFollowStateView).isChatDisplayed()) {
                            view.enableAfterDelay(lifecycle)
                            launchInScope {
                                view.setLoading(true)
                                openChat(post.authorUserId())
                            }.invokeOnCompletion {
                                view.setLoading(false)
                            }
                        } else {
                            // A post without an author ignores the tap.
                            val userItem = post.author() ?: return
                            // The follow is tracked only when the author is not followed yet, but
                            // the view model is called in both cases.
                            if (userItem.isFollowing().not()) {
                                Track.userFollowCommunityFeed(userItem.id)
                            }
                            viewModel.followUser(
                                userContext.userId,
                                userItem,
                                position
                            )
                        }
                    }
                }

            }
        }
    }
}
