/*
 * Shows the shared community board of a profile above a feed of its posts, and lets the user join
 * it, open it, sort its feed and act on single posts. The activity-scoped ProfileShareState drives
 * everything: its shareFlow fills the board header and makes the view model load that board's
 * feed, and the view model's feedState then refills FeedsAdapter. A hidden placeholder adapter
 * sits first in a ConcatAdapter and is shown only while no board is shared. Sort filter clicks and
 * pull-to-refresh reset the view model's filters and clear the feed, while bus events and new
 * posts from CreatePostViewModel change adapter items in place.
 */
package pdb.app.user.profile.community

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onEach
import pdb.app.base.common.CategoryFilter
import pdb.app.base.common.SortFilterInfo
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.PagingState
import pdb.app.base.ui.StaticLayoutAdapter
import pdb.app.base.wigets.StateLayout
import pdb.app.base.wigets.UserFollowStateView
import pdb.app.profilebase.BaseUserCommentFragment
import pdb.app.profilebase.FeedsAdapter
import pdb.app.profilebase.ProfileShareState
import pdb.app.profilebase.board.join.JoinBoardSheet
import pdb.app.profilebase.post.CreatePostViewModel
import pdb.app.repo.ai.AIFriendAPIModel
import pdb.app.repo.common.VoteType
import pdb.app.repo.community.CommunityPost
import pdb.app.user.R
import pdb.app.user.databinding.FragmentProfileCommunityBinding
import unnamed.BusEvent
import unnamed.ContentItem
import unnamed.CountFormatter
import unnamed.DialogUtils
import unnamed.EventBus
import unnamed.FeedEditBusEvent
import unnamed.FilterHelper
import unnamed.FollowApi
import unnamed.FragmentUtils
import unnamed.GroupType
import unnamed.JoinBoardBusEvent
import unnamed.LoadState
import unnamed.OnItemClickListener
import unnamed.PositionedBusEvent
import unnamed.PostCommentCountBusEvent
import unnamed.RefreshEvent
import unnamed.Refreshable
import unnamed.ReplyBusEvent
import unnamed.StateBinder
import unnamed.TabPage
import unnamed.ViewBindingProperty
import unnamed.VoteBusEvent
import unnamed.clipToRoundedOutlineDp
import unnamed.enableAfterDelay
import pdb.app.base.R as BaseR
import pdb.app.profilebase.R as ProfileBaseR
import pdb.app.wording.R as WordingR

class ProfileCommunityFragment :
    BaseUserCommentFragment<ProfileCommunityViewModel>(R.layout.fragment_profile_community, ProfileCommunityViewModel::class.java),
    OnItemClickListener, View.OnClickListener, TabPage, Refreshable {

    /**
     * When the fragment's root is a StateLayout, the binding is made on its contentView, falling
     * back to the root itself if contentView is null.
     */
    private val binding by ViewBindingProperty { fragment: Fragment ->
        val root = fragment.requireView()
        if (root is StateLayout) {
            FragmentProfileCommunityBinding.bind(root.contentView ?: fragment.requireView())
        } else {
            FragmentProfileCommunityBinding.bind(fragment.requireView())
        }
    }
    private var emptyAdapter: StaticLayoutAdapter? = null
    /**
     * Keeps the last visibility passed in, so that the end of onViewCreated can apply a value that
     * arrived while no view existed.
     */
    private var topVisible = false
    /**
     * Built on first use and kept for the whole fragment, not per view, which is why onDestroy
     * rather than onDestroyView resets it. The corner background is the content_bg colour at 80%
     * alpha.
     */
    private val feedsAdapter by lazy {
        FeedsAdapter(
            true,
            -1,
            showDecoration = false,
            pageAdapterMode = true,
            collectionContentCornerBackground = CountFormatter.toComposeColor(
                FragmentUtils.getColorInt(this, BaseR.color.content_bg),
            ).copy(
                alpha = 0.8f,
            ),
        )
    }

    override fun onVisibilityChanged(visible: Boolean) {
        topVisible = visible
        // This can be called before the view exists or after it is gone, and binding needs the
        // view, so only the field is stored then.
        if (view != null) {
            binding.topContainer.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    override fun onTabReselected() {
        super<TabPage>.onTabReselected()
    }

    override fun scrollToTop() {
        binding.rvCommunityFeeds.scrollToPosition(0)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.layoutCreateBoard -> {
                DialogUtils.showDialog(requireContext()) {
                    // If the share state has no source, the dialog action returns and shares
                    // nothing.
                    viewModel.shareBoard(
                        getActivityViewModel<ProfileShareState>().source ?: return@showDialog,
                    )
                }
            }

            ProfileBaseR.id.joinStateView, ProfileBaseR.id.ivCover,
            ProfileBaseR.id.layoutItemBoard,
            R.id.boardInfo,
            -> {
                // Every board header click needs a shared board, so with none the click is
                // ignored.
                val shareBoard = getActivityViewModel<ProfileShareState>().shareFlow.value ?: return
                if (v?.id == ProfileBaseR.id.joinStateView) {
                    v.enableAfterDelay(lifecycle)
                    JoinBoardSheet.joinBoard(
                        childFragmentManager,
                        userContext,
                        shareBoard,
                        v,
                    )
                } else {
                    // A board without an id opens nothing.
                    val id = shareBoard.getId() ?: return
                    Router.toBoard(id)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The adapter outlives each view, so its states are cleared only once the fragment itself
        // is destroyed.
        feedsAdapter.resetStates()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.rvCommunityFeeds.layoutManager = LinearLayoutManager(requireContext())
        binding.rvCommunityFeeds.adapter = feedsAdapter
        binding.layoutShareBoard.root.background = null
        binding.layoutShareBoard.ivCover.clipToRoundedOutlineDp(4)
        binding.layoutShareBoard.ivCover.setOnClickListener(this)
        binding.layoutShareBoard.layoutItemBoard.setOnClickListener(this)
        binding.layoutShareBoard.joinStateView.setOnClickListener(this)
        binding.layoutShareBoard.joinStateView.setOnClickListener(this)

        // When loading ends, whether it succeeded or failed, the refresh spinner stops, and a
        // reset paging state sends the list back to the top.
        val stateBinder = StateBinder.bindLayoutState(
            binding.stateLayout,
            listIsLoading = { binding.refreshLayout.isRefreshing || binding.refreshLayout.isLoadingMore },
            onStateChanged = { pagingState: PagingState ->
                if (pagingState.loadState != LoadState.LOADING) {
                    binding.refreshLayout.finishRefresh()
                }
                if (pagingState.isReset) {
                    binding.rvCommunityFeeds.scrollToPosition(0)
                }
            },
        )
        // Load-more is turned off, so the feed comes only from the flow built by the view model;
        // the returned ConcatAdapter later replaces the plain feedsAdapter on the RecyclerView.
        val concatAdapter: ConcatAdapter = feedsAdapter.withLoadMore(
            lifecycle = lifecycle,
            enableLoadMore = false,
            isRefreshWithLoading = false,
            statusView = stateBinder,
        ) {
            viewModel.buildFeedFlow()
        }

        val staticAdapter = StaticLayoutAdapter(
            R.layout.view_community_empty_to_create,
            onBindHolder = {
                findViewById<View>(R.id.layoutCreateBoard)
                    .setOnClickListener(this@ProfileCommunityFragment)
            },
        )
        // Kept in a field so the shareFlow collector below can toggle it; hidden at first and
        // inserted at index 0, so it shows above any feed items.
        emptyAdapter = staticAdapter
        staticAdapter.setShown(false)
        concatAdapter.addAdapter(0, staticAdapter)
        binding.rvCommunityFeeds.adapter = concatAdapter
        viewModel.observeLifecycle(requireContext(), viewLifecycleOwner.lifecycle)
        launchFlow {
            viewModel.feedState.collect {
                // A null item list clears the adapter, because itemsOrEmpty gives an empty list
                // instead.
                feedsAdapter.refreshWithDiff(it.itemsOrEmpty)
            }
        }
        launchFlow {
            viewModel.loadingFlow.onEach {
                if (it) {
                    refreshWithLoading()
                } else {
                    resetLoadingDialog()
                }
            }.collect()
        }
        feedsAdapter.setCallback(this)
        binding.rvCommunityFeeds.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // parentFragmentManager throws once the fragment is detached, so that failure is
                // swallowed. Idle sends isScrolling false and dragging sends true; settling sends
                // nothing.
                runCatching {
                    when (newState) {
                        RecyclerView.SCROLL_STATE_IDLE -> {
                            parentFragmentManager.setFragmentResult(
                                "ListScrolling",
                                Bundle().apply { putBoolean("isScrolling", false) },
                            )
                        }

                        RecyclerView.SCROLL_STATE_DRAGGING -> {
                            parentFragmentManager.setFragmentResult(
                                "ListScrolling",
                                Bundle().apply { putBoolean("isScrolling", true) },
                            )
                        }
                    }
                }
            }
        })
        // Each filter carries a numeric id. Only Top has children, whose selection refreshBoard
        // uses as the second filter id. The award_today id 11 is the same one that tvAwardJumpSort
        // selects in onItemClick.
        binding.searchFilterView.setFilters(
            listOf(
                SortFilterInfo(getString(WordingR.string.common_hot), 4),
                SortFilterInfo(getString(WordingR.string.common_new), 1),
                SortFilterInfo(
                    getString(WordingR.string.common_top),
                    2,
                    children = FilterHelper.sortFilters(requireContext()),
                ),
                SortFilterInfo(getString(WordingR.string.common_mime), 3),
                SortFilterInfo(getString(WordingR.string.award_today), 11),
            ),
        )
        binding.searchFilterView.onSortFilterClick = {
            refreshBoard(it)
        }
        // Pull-to-refresh reloads with whatever filter is selected at that moment.
        binding.refreshLayout.setOnRefreshListener(this::onSearchRefresh)
        val shareState = getActivityViewModel<ProfileShareState>()
        // The view model gets the share state before the collector below can trigger loadBoard.
        viewModel.setShareState(shareState)
        launchFlow {
            shareState.shareFlow.collect {
                // With no shared board the placeholder appears only if sharing is visible.
                // Otherwise the list stays empty with no placeholder.
                if (it == null) {
                    emptyAdapter?.setShown(shareState.isShareVisible())
                } else {
                    emptyAdapter?.setShown(false)
                    binding.layoutShareBoard.layoutItemBoard.visibility = View.VISIBLE
                    binding.searchFilterView.visibility = View.VISIBLE
                    // Every emission starts a new load of the board's feed, with "new2" as its
                    // sort, even if the board has not changed.
                    viewModel.loadBoard(it.getId(), "new2")
                    Glide.with(this@ProfileCommunityFragment)
                        .load(it.coverUrl())
                        .placeholder(BaseR.color.common_placeholder_color)
                        .into(binding.layoutShareBoard.ivCover)
                    binding.layoutShareBoard.tvBoardName.text = it.name()
                    binding.layoutShareBoard.tvIntro.text = it.desc()
                    binding.layoutShareBoard.tvFollowerCount.text = requireContext().getString(
                        WordingR.string.board_member_count,
                        CountFormatter.format(it.memberCount()),
                    )

                    binding.layoutShareBoard.joinStateView.setJoinState(it.joinState())
                }
            }
        }
        launchFlow {
            EventBus.observe { event: BusEvent ->
                // A join change of the shared board updates its join state in place
                if (event is JoinBoardBusEvent && shareState.shareFlow.value?.getId() == event.boardId) {
                    // The board object is changed in place, shown, then republished. The return
                    // stops a join event from reaching the feed handlers below.
                    shareState.shareFlow.value?.let { board ->
                        board.updateJoinState(event.joinState)
                        binding.layoutShareBoard.joinStateView.setJoinState(board.joinState())
                        shareState.updateShareBoard(board, true)
                    }
                    return@observe
                }
                when {
                    event is VoteBusEvent -> feedsAdapter.onVoteEvent(event)
                    // Comment count changes are applied only when their target type is a post.
                    event is PostCommentCountBusEvent && event.targetType == GroupType.POST.text ->
                        feedsAdapter.onCommentCountEvent(event)

                    // Events with a negative position are dropped, so no adapter index below zero
                    // is touched.
                    event is PositionedBusEvent && event.position >= 0 -> feedsAdapter.onPositionedEvent(event)
                    event is ReplyBusEvent -> feedsAdapter.onReplyEvent(event)
                    event is FeedEditBusEvent -> feedsAdapter.onFeedEditEvent(event)
                }
            }
        }
        launchFlow {
            // collectLatest drops work for older results. Only a successful result carrying a post
            // adds it at the top, clears the state layout to NONE so the list shows, and scrolls
            // up.
            getActivityViewModel<CreatePostViewModel>().loadStateFlow.collectLatest { result ->
                val post = result.data?.post
                if (post != null && result.state == LoadState.SUCCESS) {
                    feedsAdapter.prependItems(listOf(post))
                    binding.stateLayout.setState(LoadState.NONE)
                    binding.rvCommunityFeeds.scrollToPosition(0)
                }
            }
        }
        // Applies any visibility that arrived before this view existed.
        onVisibilityChanged(topVisible)
    }

    /**
     * Only FeedsAdapter clicks are handled. The clicked child view id chooses the action, and a
     * position that does not hold the needed item type returns early.
     */
    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        if (adapter is FeedsAdapter) {
            if (view.id == R.id.ivFeedMore) {
                // The menu works for any ContentItem, while voting and following below need a
                // CommunityPost.
                val feed = feedsAdapter.getItem(position) as? ContentItem ?: return
                val shareBoard = getActivityViewModel<ProfileShareState>().shareFlow.value
                viewModel.showPostMenu(
                    parentFragmentManager,
                    feed,
                    view,
                    position,
                    shareBoard = shareBoard,
                    aiFriendApiModel = loadModel<AIFriendAPIModel>(),
                )
            } else if ((view.id == ProfileBaseR.id.ivVote) || view.id == ProfileBaseR.id.tvVoteCount) {
                val feed = feedsAdapter.getItem(position) as? CommunityPost ?: return
                // Toggles an upvote: a post not yet upvoted gets one, and an upvoted one has it
                // cancelled.
                if (!feed.isVoteUp()) {
                    viewModel.voteUp(feed.boardId(), feed.id(), null, position, VoteType.up())
                } else {
                    viewModel.cancelVote(feed.boardId(), feed.id(), null, position, VoteType.up())
                }
            } else if (view.id == ProfileBaseR.id.ivFollowChatState) {
                val feed = feedsAdapter.getItem(position) as? CommunityPost ?: return
                // When the view shows chat, FollowApi is called directly with a loading state.
                // invokeOnCompletion clears it after success, failure or cancellation. In the
                // other case the view model follows the author, and a post without an author does
                // nothing.
                if ((view as UserFollowStateView).isChatDisplayed()) {
                    view.enableAfterDelay(lifecycle)
                    launchFlow {
                        view.setLoading(true)
                        FollowApi.follow(feed.authorUserId())
                    }.invokeOnCompletion {
                        view.setLoading(false)
                    }
                } else {
                    viewModel.followAuthor(userContext.getUserId(), feed.author() ?: return, position)
                }
            } else if (view.id == ProfileBaseR.id.tvAwardJumpSort) {
                // Selects the same id 11 as the award_today filter, with the award label.
                binding.searchFilterView.selectFilter(SortFilterInfo(getString(WordingR.string.award), 11))
            }
        }
    }

    private fun onSearchRefresh(refreshEvent: RefreshEvent) {
        refreshBoard(binding.searchFilterView.getSelectedFilter())
    }

    /**
     * The parent filter id goes first. The child's id goes second, or defaultFilterId(100) when
     * the filter has no child, and the feed is cleared before new items arrive.
     */
    private fun refreshBoard(sort: CategoryFilter) {
        viewModel.resetFilters(
            FilterHelper.idOf(sort),
            sort.child?.let { FilterHelper.idOf(it) } ?: FilterHelper.defaultFilterId(100),
        )
        feedsAdapter.clearFeeds()
    }
}
