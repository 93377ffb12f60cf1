/*
 * Shows a feed of community posts from the view model's following pager in a RecyclerView, with
 * pull-to-refresh, a state layout for empty and error states and a footer load-status view. Pages
 * flow from followingPager().dataFlow() into FeedsAdapter through submitList, and every full
 * refresh resets the pager before reloading the adapter. EventBus events patch single items in
 * place, while follow events set a flag that a collector running only while resumed turns into a
 * full reset and reload. Item clicks are routed by view id to the more-actions menu, up and down
 * vote toggles, and follow or unfollow.
 */
package pdb.app.community

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch
import pdb.app.base.R as BaseR
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.CustomViewAdapter
import pdb.app.base.wigets.LoadStatusView
import pdb.app.base.wigets.StateLayout
import pdb.app.base.wigets.UserFollowStateView
import pdb.app.common.BaseUserNoStateFragment
import pdb.app.common.R as CommonR
import pdb.app.common.UserContext
import pdb.app.community.databinding.FragmentHomeCommunityFollowingBinding
import pdb.app.profilebase.FeedsAdapter
import pdb.app.profilebase.R as ProfileBaseR
import pdb.app.profilebase.post.BasePostCommentViewModel
import pdb.app.repo.common.VoteType
import pdb.app.repo.community.CommunityPost
import pdb.app.wording.R as WordingR
import unnamed.AppUtils
import unnamed.PostRemovedEvent
import unnamed.DynamicViewPullDimensProvider
import unnamed.EventBus
import unnamed.FollowEvent
import unnamed.ItemChangeBusEvent
import unnamed.LoadState
import unnamed.NativeAdCache
import unnamed.OnItemClickListener
import unnamed.PostCommentCountBusEvent
import unnamed.UpdatePostBusEvent
import unnamed.TabReselectListener
import unnamed.UserSettingPage
import unnamed.ViewBindingProperty
import unnamed.asRenderState
import unnamed.bindLifecycle
import unnamed.followUser
import unnamed.refreshWhenChanged

class HomeCommunityBoardsFragment: BaseUserNoStateFragment<HomeCommunityViewModel>(R.layout.fragment_home_community_following,
    HomeCommunityViewModel::class.java, needPager = true), OnItemClickListener, View.OnClickListener, TabReselectListener {

    /**
     * Starts at construction time and, together with tapCount, detects a repeated tab reselect
     * within 500 ms.
     */
    var lastTapTime :Long = SystemClock.uptimeMillis()
    var tapCount :Int = 0

    // The root may be a StateLayout wrapping the real content view
    private val binding by ViewBindingProperty { fragment: Fragment ->
        val root = fragment.requireView()
        // Binds to the StateLayout's content view when there is one, falling back to the root view
        // when contentView() is null.
        if (root is StateLayout) {
            FragmentHomeCommunityFollowingBinding.bind(root.contentView() ?: fragment.requireView())
        } else {
            FragmentHomeCommunityFollowingBinding.bind(fragment.requireView())
        }
    }

    /**
     * Held by a lazy fragment property, so one adapter outlives view recreation. Its ad cache
     * follows the fragment lifecycle, and the adapter is released in onDestroy.
     */
    private val feedsAdapter by lazy {
        FeedsAdapter(
            imagesViewRound = false,
            onDeletedContentRedirectTab = -1,
            showCommunityName = true,
            showRobotFeedsAction = true,
            hideVideoViewOnStop = true,
            useOnceSubmitList = false,
            needExposeVote = true,
            adCache = NativeAdCache(lifecycle = lifecycle),
            itemBackgroundColor = BaseR.color.content_bg,
            needFollowAction = true,
            isSpecialHotTopic = false,
        )
    }

    /**
     * Acts only when the flag is true: it reads the activity's dark mode again through AppUtils
     * and applies the matching status bar mode. Nothing happens without an activity.
     */
    override fun onUserVisibleChanged(isAppDarkMode: Boolean) {
        if (isAppDarkMode) {
            activity?.let { DynamicViewPullDimensProvider.applyStatusBarMode(it, AppUtils.isDarkMode(it)) }
        }
    }

    /**
     * Every reselect scrolls to the top at once, but a refresh needs a count above one and a gap
     * under 500 ms. Taps at 0 and 300 ms give count 2 and gap 300, so it refreshes and the count
     * resets. Taps at 0, 700 and 900 ms refresh only on the third tap, because the count is not
     * reset after a slow tap.
     */
    override fun onDoubleTap() {
        binding.rvHomeFeeds.scrollToPosition(0)
        var currentClickTime: Long = SystemClock.uptimeMillis()
        ++tapCount
        if (currentClickTime - lastTapTime < 500 && tapCount > 1) {
            // Skips autoRefresh while a refresh is already running, so the current load is not
            // restarted.
            if (!binding.srl.isRefreshing()) {
                binding.srl.autoRefresh()
            }
            tapCount = 0
        }
        lastTapTime = currentClickTime
    }

    /**
     * Only the inbox action id is handled. Other ids, or a null view, fall through and do nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            BaseR.id.appTopBaInboxAction -> {
                Router.toInbox()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        feedsAdapter.release()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.root.setVerticalGesture(true)

        binding.rvHomeFeeds.layoutManager = LinearLayoutManager(requireContext())

        // Reports drag and idle states to the parent under "ListScrolling". SETTLING sends
        // nothing, so during a fling the last value stays true. runCatching absorbs the
        // IllegalStateException that parentFragmentManager throws once the fragment is detached.
        binding.rvHomeFeeds.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                runCatching {
                    when (newState) {
                        RecyclerView.SCROLL_STATE_IDLE -> {
                            parentFragmentManager.setFragmentResult("ListScrolling", bundleOf("isScrolling" to false))
                        }
                        RecyclerView.SCROLL_STATE_DRAGGING -> {
                            parentFragmentManager.setFragmentResult("ListScrolling", bundleOf("isScrolling" to true))
                        }
                    }
                }
            }
        })
        // The pager must be reset before reload so that loading starts from the first page.
        // finishRefresh is called right away and does not wait for the reload to finish.
        binding.srl.setOnRefreshListener {
            (viewModel as HomeCommunityViewModel).followingPager().reset()
            feedsAdapter.reload(true)
            it.finishRefresh()
        }
        feedsAdapter.setOnItemClickListener(this)

        // The state layout toggles the list as its content, and its error retry repeats the
        // first-page refresh.
        binding.stateLayout.setContentViews(binding.rvHomeFeeds)

        binding.stateLayout.setOnErrorRetryClick {
            feedsAdapter.retryRefresh(true)
        }

        // The footer sits below the posts, and its retry repeats only the failed load-more, not
        // the whole feed.
        val footView =
            LoadStatusView(
                requireContext(),
                backgroundColorRes = 100,
                needStatusBar = true,
                hint = getString(WordingR.string.following_community_footer)
            ).apply {
                setOnErrorRetryClick {
                    feedsAdapter.retryLoadMore()
                }
            }

        // Feeds and footer are joined in one concat adapter, with the footer appended last through
        // addAdapter. The trailing lambda asks the pager to refresh when the current user has
        // changed.
        binding.rvHomeFeeds.adapter = feedsAdapter.createConcatAdapter(
            lifecycle = lifecycle,
            enableRefresh = false,
            autoLoadPrePage = false,
            loadOnce = false,
            showWhenFirstEmpty = false,
            renderState = binding.stateLayout.asRenderState {
                // With no items the footer is hidden (NONE), so empty or error states appear only
                // once, in the state layout. Once items exist, the footer mirrors the load state
                // instead.
                if (feedsAdapter.itemCount <= 0) footView.showState(LoadState.NONE) else footView.showState(
                    it.loadState()
                )
            },
        ) {
            (viewModel as HomeCommunityViewModel).followingPager().refreshWhenChanged(UserContext.currentUser())
        }.apply {
            addAdapter(CustomViewAdapter {
                footView
            })
        }

        // Each emitted page replaces the adapter list. When items() is null the emission is
        // skipped, and the list already shown stays.
        launchInLifecycle {
            (viewModel as HomeCommunityViewModel).followingPager().dataFlow().collect { i ->
                feedsAdapter.submitList(i.items() ?: return@collect)
            }
        }

        // Holds a pending-reload flag. As a StateFlow it keeps its value and merges repeats, so
        // several follow events before the reload still cause only one reload.
        val triggerFollowRefresh = MutableStateFlow(false)
        launchInLifecycle {
            // Post removals count only when their type equals the POST page text, and item changes
            // only when extra is null or empty. Every other event is ignored.
            EventBus.watch { event ->
                when {
                    event is UpdatePostBusEvent -> feedsAdapter.onPostUpdated(event)
                    event is PostCommentCountBusEvent -> feedsAdapter.onCommentCountChanged(event)
                    event is PostRemovedEvent && event.type() == UserSettingPage.POST.text -> feedsAdapter.onContentRemoved(
                        event
                    )
                    event is ItemChangeBusEvent && event.extra().isNullOrEmpty() -> {
                        feedsAdapter.onItemChanged(event)
                    }
                    event is FollowEvent -> {
                        triggerFollowRefresh.value = true
                    }
                    else -> {}
                }
            }
        }

        // The reload runs only while the view is resumed. A follow event that arrives while paused
        // leaves the flag true, so the reload runs on the next resume. filter drops false values,
        // and resetting the flag to false afterwards lets a later follow event set it true again
        // and trigger another reload.
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                triggerFollowRefresh.filter { it }
                    .mapLatest {
                        (viewModel as HomeCommunityViewModel).followingPager().reset()
                        feedsAdapter.reload(true)
                        triggerFollowRefresh.value = false
                    }
                    .collect()
            }
        }
    }

    /**
     * Only FeedsAdapter rows that are CommunityPost instances are handled. Any other item or
     * adapter is ignored.
     */
    override fun onItemClick(adapter: BaseAdapter<*>, v: View, pos: Int) {
        when (adapter) {
            is FeedsAdapter -> {
                (adapter.getItem(pos) as? CommunityPost)?.let { communityPost ->
                    when (v.id) {
                        ProfileBaseR.id.ivFeedMore -> {
                            (viewModel as BasePostCommentViewModel).showMoreActions(
                                parentFragmentManager,
                                communityPost,
                                v,
                                pos,
                                board = communityPost.board(),
                                needViewOnBoard = true
                            )
                        }
                        ProfileBaseR.id.ivVote, ProfileBaseR.id.tvVoteCount -> {
                            // Works as a toggle: a post not yet voted up gets an up vote, and an
                            // existing up vote is cancelled. The position is passed as it.
                            if (!communityPost.isVoteUp()) {
                                (viewModel as HomeCommunityViewModel).vote(
                                    boardId = communityPost.boardId(),
                                    postId = communityPost.id(),
                                    null,
                                    it = pos,
                                    voteType = VoteType.up
                                )
                            } else {
                                (viewModel as HomeCommunityViewModel).cancelVote(
                                    boardId = communityPost.boardId(),
                                    postId = communityPost.id(),
                                    null,
                                    it = pos,
                                    voteType = VoteType.up
                                )
                            }
                        }

                        // Works like the up-vote toggle, using the post's down-vote state and
                        // VoteType.down.
                        CommonR.id.ivDownVote, CommonR.id.tvDownVoteCount -> {
                            if (!communityPost.isVoteDown()) {
                                (viewModel as HomeCommunityViewModel).vote(
                                    boardId = communityPost.boardId(),
                                    postId = communityPost.id(),
                                    null,
                                    it = pos,
                                    voteType = VoteType.down
                                )
                            } else {
                                (viewModel as HomeCommunityViewModel).cancelVote(
                                    boardId = communityPost.boardId(),
                                    postId = communityPost.id(),
                                    null,
                                    it = pos,
                                    voteType = VoteType.down
                                )
                            }
                        }

                        // If the user is not followed yet, the post author is followed in a
                        // lifecycle coroutine with a loading indicator. invokeOnCompletion clears
                        // the indicator whether the job succeeds, fails or is cancelled. Otherwise
                        // the view model unfollows the user, and a null author returns from
                        // onItemClick without any action.
                        ProfileBaseR.id.ivFollowChatState -> {
                            (v as UserFollowStateView).let { followStateView ->
                                if (followStateView.isNotFollowing()) {
                                    followStateView.bindLifecycle(lifecycle)
                                    launchInLifecycle {
                                        followStateView.setLoading(true)
                                        followUser(communityPost.authorUserId())
                                    }.invokeOnCompletion { followStateView.setLoading(false) }
                                } else {
                                    (viewModel as HomeCommunityViewModel)
                                                    .unfollowUser(
                                                        userViewModel().currentUserId(),
                                                        communityPost.author() ?: return,
                                                        pos
                                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
