/*
 * Shows a paged feed of community posts with pull-to-refresh, a state layout for full-page empty
 * and error views, and a footer that shows load status. The view model's guideState fills the
 * FeedsAdapter by diff, and the adapter's withLoadMore wrapper handles paging, with
 * fetchUserBoards supplying the top board list. Event-bus events update single items in place,
 * while a FollowEvent only sets a flag that a collector, active only while the view is resumed,
 * turns into a cache clear and full reload. Item clicks come back through OnItemClickListener and
 * become vote, menu, follow or chat calls on the view model.
 */
package pdb.app.community

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.CustomViewAdapter
import pdb.app.base.wigets.EmptyView
import pdb.app.base.wigets.LoadStatusView
import pdb.app.base.wigets.StateLayout
import pdb.app.base.wigets.UserFollowStateView
import pdb.app.common.BaseUserNoStateFragment
import pdb.app.community.databinding.FragmentHomeCommunityFollowingBinding
import pdb.app.profilebase.FeedsAdapter
import pdb.app.profilebase.post.BasePostCommentViewModel
import pdb.app.repo.common.VoteType
import pdb.app.repo.community.CommunityPost
import unnamed.AppUtils
import unnamed.Comment
import unnamed.EventBusPoster
import unnamed.FollowEvent
import unnamed.GroupType
import unnamed.VoteEvent
import unnamed.LoadState
import unnamed.NativeAdCache
import unnamed.OnItemClickListener
import unnamed.PostCommentCountBusEvent
import unnamed.PullDimens
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.PostRemovedEvent
import unnamed.SavedStateEvent
import unnamed.TabReselectListener
import unnamed.ViewBindingProperty
import unnamed.bindPagingState
import unnamed.enableAfterDelay
import unnamed.openChat

class HomeCommunityFollowingFragment : BaseUserNoStateFragment<HomeCommunityViewModel>(
    R.layout.fragment_home_community_following,
    HomeCommunityViewModel::class.java, true
), OnItemClickListener, View.OnClickListener, TabReselectListener {
    /**
     * Re-applies the status bar style for the current dark-mode setting each time the fragment is
     * shown; hiding it changes nothing.
     */
    override fun onVisibilityChanged(isShow: Boolean) {
        if (isShow) {
            activity?.also {
                PullDimens.updateStatusBar(it, AppUtils.isDarkMode(it))
            }
        }
    }

    // Binds to the content view when the root is wrapped in a StateLayout
    private val binding: FragmentHomeCommunityFollowingBinding by ViewBindingProperty { fragment: Fragment ->
        val root = fragment.requireView()
        if (root is StateLayout) {
            // Falls back to the fragment's root view when the StateLayout has no contentView.
            FragmentHomeCommunityFollowingBinding.bind(root.contentView ?: fragment.requireView())
        } else {
            FragmentHomeCommunityFollowingBinding.bind(fragment.requireView())
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            pdb.app.base.R.id.appTopBaInboxAction -> Router.toInbox()
        }
    }

    /**
     * Always scrolls to the top, and refreshes only on a quick second tap. Example: a tap at 1000
     * ms sets tapCount to 1 and does not refresh, because count > 1 fails. A tap at 1300 ms has a
     * 300 ms gap, so it refreshes and resets tapCount to 0. The count check stops the first tap
     * from refreshing even when it comes within 500 ms of lastTapTime being set at construction.
     */
    override fun onTabReselected() {
        binding.rvHomeFeeds.scrollToPosition(0)
        val now = SystemClock.uptimeMillis()
        val count = ++tapCount
        // A repeated tap within 500 ms triggers a refresh
        if (now - lastTapTime < 500 && count > 1) {
            if (!binding.refreshLayout.isRefreshing) {
                binding.refreshLayout.autoRefresh()
            }
            tapCount = 0
        }
        lastTapTime = now

    }

    /**
     * Created once per fragment instance, not per view, so it keeps its state across view
     * recreation until onDestroy resets it. Its ad cache is tied to the fragment's lifecycle.
     */
    private val feedsAdapter: FeedsAdapter by lazy {
        FeedsAdapter(
            true,
            -1,
            showTopic = false,
            showBoard = true,
            showAuthor = true,
            showVote = true,
            showDownVote = true,
            nativeAdCache = NativeAdCache(this.lifecycle, 5),
            contentBgColor = pdb.app.base.R.color.content_bg,
            bindLayoutResOnly = true
        )
    }
    private var tapCount = 0
    private var lastTapTime = SystemClock.uptimeMillis()
    /**
     * Clears the view model cache first so the forced load starts from fresh data. finishRefresh
     * is called right after the load is requested, not from a load callback, so the pull indicator
     * closes at once.
     */
    private fun onFollowRefresh(it: RefreshLayout) {
        viewModel.clearCache()
        feedsAdapter.requestLoad(true)
        it.finishRefresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.root.setVerticalGesture(true)
        binding.rvHomeFeeds.layoutManager = LinearLayoutManager(requireContext())
        binding.rvHomeFeeds.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Reports drag and idle states to the parent through the "ListScrolling" fragment
                // result. runCatching absorbs the IllegalStateException that parentFragmentManager
                // throws when the fragment is not attached.
                runCatching {
                    when (newState) {
                        RecyclerView.SCROLL_STATE_IDLE -> {
                            parentFragmentManager.setFragmentResult(
                                "ListScrolling",
                                Bundle().apply { putBoolean("isScrolling", false) }
                            )
                        }

                        RecyclerView.SCROLL_STATE_DRAGGING -> {
                            parentFragmentManager.setFragmentResult(
                                "ListScrolling",
                                Bundle().apply { putBoolean("isScrolling", true) }
                            )
                        }

                        // Settling sends nothing, so the parent keeps the scrolling state from the
                        // drag until the list goes idle.
                        RecyclerView.SCROLL_STATE_SETTLING -> {
                        }
                    }
                }
            }
        })

        binding.refreshLayout.setOnRefreshListener(::onFollowRefresh)
        feedsAdapter.setCallback(this)
        binding.stateLayout.setEmptyBinding {
            (it as? EmptyView)?.run {
                textView?.setText(pdb.app.wording.R.string.following_community_empty)
            }
        }
        // Puts the list under the StateLayout's control, so empty and error states replace it.
        binding.stateLayout.addStateViews(binding.rvHomeFeeds)
        // A full-page error retry reloads the feed from the start, while the footer retry below
        // only loads the next page.
        binding.stateLayout.setOnErrorRetryClick { feedsAdapter.reload(true) }
        val footView = LoadStatusView(
            requireContext(),
            initHeight = 100,
            isFullSpanSize = true,
            errorStatusDisplayText = getString(pdb.app.wording.R.string.following_community_footer)
        )
        footView.setOnErrorRetryClick {
            feedsAdapter.loadMore()
        }
        binding.rvHomeFeeds.setAdapter(feedsAdapter.withLoadMore(
            lifecycle = lifecycle,
            showHeadState = false,
            showFootWhenEmpty = false,
            preloadAll = false,
            reverse = false,
            footStateView = binding.stateLayout.bindPagingState {
                // The footer shows a paging state only when items exist. With an empty list it
                // shows NONE, leaving the StateLayout's full-page view to show the state.
                if (feedsAdapter.itemCount > 0) {
                    footView.showState(it.loadState)
                } else {
                    footView.showState(LoadState.NONE)
                }
            },
            getTopBoardList = {
                viewModel.fetchUserBoards()
            }
        ).apply {
            // Appends the footer view after the feed so it sits at the end of the list.
            addAdapter(
                CustomViewAdapter(
                    createView = {
                        footView
                    }
                )
            )
        })
        launchTask {
            // Each non-null result replaces the feed contents by diff; states without a result are
            // skipped.
            viewModel.guideState.collect {
                it.result?.let {
                    feedsAdapter.refreshWithDiff(it)
                }
            }
        }
        // Set when a follow event arrives; the feed reloads once the view is resumed
        val triggerFollowRefresh = MutableStateFlow(false)
        // Patches visible items in place from app-wide events, so the feed does not need a reload.
        launchTask {
            EventBusPoster.watch {
                when (it) {
                    is VoteEvent -> {
                        feedsAdapter.onLikeVoteChanged(it)
                    }

                    is PostCommentCountBusEvent -> {
                        feedsAdapter.onCommentCountChanged(it)
                    }

                    is SavedStateEvent -> {
                        // Saved-state events for other group types are ignored.
                        if (it.type == GroupType.POST.text) {
                            feedsAdapter.onSavedChanged(it)
                        }
                    }

                    is PostRemovedEvent -> {
                        // Removal events that carry a comment id concern a comment, not the whole
                        // post, so only those without one remove a feed item.
                        if (it.commentId.isNullOrEmpty()) {
                            feedsAdapter.onPostRemoved(it)
                        }
                    }
                    is FollowEvent -> {
                        // Several follow events before the next resume merge into a single reload,
                        // because the StateFlow only holds true.
                        triggerFollowRefresh.value = true
                    }
                }
            }
        }
        // Collects only while the view is resumed, so a follow made on another screen triggers the
        // reload when this view returns. Setting the flag back to false afterwards arms it for the
        // next event.
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                triggerFollowRefresh.filter {
                    it
                }.onEach {
                    viewModel.clearCache()
                    feedsAdapter.requestLoad(true)
                    triggerFollowRefresh.value = false
                }.collect()
            }
        }
    }

    override fun onItemClick(adapter: BaseAdapter<*>, item: View, position: Int) {
        if (adapter is FeedsAdapter) {
            // Clicks on items that are not CommunityPost are ignored.
            val data = adapter.getItem(position) as? CommunityPost ?: return
            when (item.id) {
                // Casts the view model and the post to the more specific types that the shared
                // post menu requires.
                pdb.app.profilebase.R.id.ivFeedMore -> {
                    (viewModel as BasePostCommentViewModel).showMoreMenu(
                        parentFragmentManager,
                        data as Comment,
                        item,
                        position,
                        board = data.board(),
                        isFeed = true
                    )
                }

                pdb.app.profilebase.R.id.ivVote, pdb.app.profilebase.R.id.tvVoteCount -> {
                    // Toggles the upvote: casts one if the post is not upvoted yet, otherwise
                    // cancels it.
                    if (!data.isVoteUp()) {
                        viewModel.vote(
                            data.boardId(),
                            data.id(),
                            parentId = null,
                            position = position,
                            voteType = VoteType.upvote
                        )
                    } else {
                        viewModel.cancelVote(
                            data.boardId(),
                            data.id(),
                            parentId = null,
                            position = position,
                            voteType = VoteType.upvote
                        )
                    }
                }

                pdb.app.common.R.id.ivDownVote, pdb.app.common.R.id.tvDownVoteCount -> {
                    // Toggles the downvote the same way, based only on the post's current downvote
                    // state.
                    if (!data.isVoteDown()) {
                        viewModel.vote(
                            data.boardId(),
                            data.id(),
                            parentId = null,
                            position = position,
                            voteType = VoteType.downvote
                        )
                    } else {
                        viewModel.cancelVote(
                            data.boardId(),
                            data.id(),
                            parentId = null,
                            position = position,
                            voteType = VoteType.downvote
                        )
                    }
                }

                pdb.app.profilebase.R.id.ivFollowChatState -> {
                    // The same view opens a chat when it shows the chat state and follows the
                    // author otherwise. Loading is shown while openChat runs, and
                    // invokeOnCompletion clears it whether the job finishes, fails or is
                    // cancelled.
                    if ((item as UserFollowStateView).isChatDisplayed) {
                        item.enableAfterDelay(this@HomeCommunityFollowingFragment.lifecycle)
                        launchTask {
                            item.setLoading(true)
                            openChat(data.authorUserId())
                        }.invokeOnCompletion {
                            item.setLoading(false)
                        }
                    } else {
                        // When the post has no author, returns from onItemClick without following
                        // anyone.
                        viewModel.followUser(
                            userContext.currentUserId(), data.author() ?: return, position
                        )
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets the adapter's states here because the lazy adapter lives as long as the fragment,
        // not its view.
        feedsAdapter.resetStates()
    }
}
