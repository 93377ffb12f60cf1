/*
 * Shows one board's detail page: a header with the board's cover, title, wiki, member count and
 * join state, above a paged feed of its posts with sort filters. onViewCreated reads the board id
 * from the arguments, wires the views and calls viewModel.loadBoard; collecting uiState fills the
 * header, while the feed adapter pulls pages from viewModel.buildFeedFlow and feedState refreshes
 * it by diff. Choosing a sort filter, pulling down or retrying after an error goes through
 * applySortFilter, which resets the view model's filters before resetting the adapter. Bus events
 * patch feed items in place, and taps reach onClick and onItemClick, which open routes and sheets
 * or call the view model.
 */
package pdb.app.profilebase.board

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.doOnLayout
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive
import pdb.app.base.R
import pdb.app.base.common.CategoryFilter
import pdb.app.base.common.SortFilterInfo
import pdb.app.base.router.BasicCoverNameInfo
import pdb.app.base.router.Router
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showWarningMessage
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.wigets.StateLayout
import pdb.app.base.wigets.UserFollowStateView
import pdb.app.common.track.Track
import pdb.app.profilebase.BaseUserCommentFragment
import pdb.app.profilebase.FeedsAdapter
import pdb.app.profilebase.board.join.JoinBoardSheet
import pdb.app.profilebase.databinding.FragmentBoardDetailBinding
import pdb.app.profilebase.share.ShareToSheet
import pdb.app.repo.common.VoteType
import pdb.app.repo.community.CommunityPost
import pdb.app.wording.R as AppWording
import unnamed.BlockedUserEvent
import unnamed.BoardPageClosedEvent
import unnamed.ColorLoadingTarget
import unnamed.PostRemovedEvent
import unnamed.ConsentReplyChecker
import unnamed.DensityUtils
import unnamed.EventBusPoster
import unnamed.FragmentUtils
import unnamed.GroupType
import unnamed.IComment
import unnamed.PostPublishEvent
import unnamed.OnItemClickListener
import unnamed.PeekBarView
import unnamed.PostCommentCountBusEvent
import unnamed.SavedStateEvent
import unnamed.UpdatePostBusEvent
import unnamed.RelationStateEvent
import unnamed.ShareLinks
import unnamed.UnreadCountBinder
import unnamed.ViewBindingProperty
import unnamed.VoteEvent
import unnamed.WaterDropPullController
import unnamed.applyNestedScrollingGradientShadow
import unnamed.bindContentBar
import unnamed.applyGlideBlur
import unnamed.catchErrors
import unnamed.clipToRoundedOutlineDp
import unnamed.enableAfterDelay
import unnamed.fadeIn
import unnamed.formatCount
import unnamed.behavior
import unnamed.ResultItem
import pdb.app.base.common.NestedContentBarScrollBehavior
import unnamed.openChat
import unnamed.setMarginBottom
import unnamed.showOnlyIfNotEmpty
import unnamed.setupContentBar
import unnamed.toLoadStateCallback

/**
 * Serves as the click listener for the header views and the top bar, and as the item click
 * listener for feedsAdapter, so both onClick and onItemClick dispatch on view ids.
 */
class BoardDetailFragment :
    BaseUserCommentFragment<BoardDetailViewModel>(
        pdb.app.profilebase.R.layout.fragment_board_detail,
        BoardDetailViewModel::class.java
    ),
    OnItemClickListener,
    View.OnClickListener {

    // Binds to the content view of a wrapping StateLayout when there is one
    val binding: FragmentBoardDetailBinding by ViewBindingProperty { fragment: Fragment ->
        val root = fragment.requireView()
        if (root is StateLayout) {
            FragmentBoardDetailBinding.bind(root.findContentView())
        } else {
            FragmentBoardDetailBinding.bind(fragment.requireView())
        }
    }
    /**
     * Set from the required "id" argument in onViewCreated and read by the bus-event filters,
     * reloads and onDestroy, so it must be assigned before any of them run.
     */
    lateinit var boardId: String

    /**
     * Created with the fragment rather than with its view, so it outlives a destroyed view;
     * onDestroy clears its states.
     */
    val feedsAdapter = FeedsAdapter(
        showFollowChat = true,
        showQuoteBoard = false,
    )

    /**
     * Branches that need board data return silently while uiState has no result yet, so a tap
     * before the first load does nothing.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.nav_back -> requireActivity().finish()
            R.id.appBarShare -> {
                // Prefers the share link held by the view model and falls back to a link built
                // from the board id and name.
                val m = viewModel.uiState.value.result ?: return
                ShareToSheet.show(
                    parentFragmentManager,
                    "",
                    viewModel.shareLink ?: ShareLinks.buildBoardShareLink(m.id(), m.name()),
                    "BoardDetail"
                )
            }
            R.id.appTopBaInboxAction -> {
                Router.toInbox()
            }

            pdb.app.profilebase.R.id.viewDetail -> {
                // Uses the raw argument id and the texts currently on screen, so an empty wiki is
                // passed as the placeholder text set during the uiState collection.
                val id = requireArguments().getString("id") ?: return
                BoardWikiDetailSheet.show(
                    childFragmentManager,
                    id,
                    binding.tvWiki.text.toString(),
                    binding.tvTitle.text.toString()
                )
            }

            pdb.app.profilebase.R.id.joinStateView -> {
                val data = viewModel.uiState.value.result ?: return
                JoinBoardSheet.joinBoard(parentFragmentManager, userContext, data, view)
            }

            pdb.app.profilebase.R.id.ivAdd -> {
                val data = viewModel.uiState.value.result ?: return
                // Checks run in this order: a banned board shows a warning, a pending join shows
                // another, and only then does ConsentReplyChecker decide whether the create-post
                // screen opens; any failed check stops the tap there.
                if (data.isBanned()) {
                    AppToast.showWarningMessage(
                        requireContext().getString(AppWording.string.board_can_not_reply_of_banned)
                    )
                    return
                }

                // 1: join request still pending
                if (data.joinState() == 1) {
                    AppToast.showWarningMessage(
                        requireContext().getString(AppWording.string.board_can_not_reply_of_join_pending),
                    )
                    return
                }

                if (ConsentReplyChecker.checkCanReply(data, requireContext(), "join_to_post")) {
                    // The current post state only supplies the hint text for the new post.
                    val canMakePostExtra = viewModel.postState.value
                    Router.toCreatePost(
                        idInfo = BasicCoverNameInfo(
                            id = data.id(),
                            username = data.name(),
                            coverUrl = data.coverUrl()
                        ),
                        canPostImage = data.canPostImage,
                        hint = canMakePostExtra.placeholder,
                        canPostAudio = data.canPostAudio
                    )
                }
            }

            pdb.app.profilebase.R.id.tvViewPersonality -> {
                val data = viewModel.uiState.value.result ?: return
                // Targets are tried in priority order: category, then subcategory, then profile.
                // Each needs a matching source type and a non-empty id, so a SUBCATEGORY board
                // with an empty list id falls through to the profile id, and with no ids at all
                // nothing happens.
                val categoryId = data.relativeCategoryId()
                if (data.sourceType() == GroupType.CATEGORY.text && !categoryId.isNullOrEmpty()) {
                    Router.toCategory(categoryId)
                    return
                }

                val pfl = data.relativeProfileListId()
                if (data.sourceType() == GroupType.SUBCATEGORY.text && !pfl.isNullOrEmpty()) {
                    Router.toSubcategory(pfl)
                    return
                }

                val authorId = data.relativeProfileId()
                if (!authorId.isNullOrEmpty()) {
                    Router.toProfile(authorId)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Adapter states are reset even when no view was ever created, because the adapter belongs
        // to the fragment.
        feedsAdapter.resetStates()
        // boardId stays unset if the fragment is destroyed before onViewCreated, so the close
        // event is posted only once an id exists.
        if (::boardId.isInitialized) EventBusPoster.post(BoardPageClosedEvent(boardId))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val barContent = binding.barContent
        barContent.setupContentBar()
        // requireNotNull throws when the "id" argument is missing, so the page cannot open without
        // a board id.
        boardId = requireNotNull(requireArguments().getString("id"))

        binding.appTopBar.prependIconButton(
            R.id.appBarShare,
            R.drawable.ic_share_to_24,
            FragmentUtils.getColor(this, R.color.solid_white_100)
        )

        UnreadCountBinder.bindUnreadCount(binding.appTopBar, this, userContext, R.color.solid_white_100) {
            Router.toInbox()
        }

        binding.appTopBar.clickListener = this
        // If the bar content already has a finished layout, the scroller is re-laid out at once;
        // otherwise that waits for the bar's next layout, so the scroller always lays out after
        // the bar content has its size.
        if (barContent.isLaidOut && !barContent.isLayoutRequested) {
            binding.contentScroller.requestLayout()
        } else {
            barContent.doOnLayout {
                binding.contentScroller.requestLayout()
            }
        }

        // Stays off until board data first arrives, when the uiState collection turns it on.
        binding.ivHeaderBg.maskEnable = false
        binding.ivHeaderBg.fadeIn()

        // Header background follows the height of the bar content
        barContent.addOnLayoutChangeListener { v, _, top, _, bottom, _, _, _, oldBottom ->
            if (bottom != oldBottom) {
                binding.ivHeaderBg.updateLayoutParams<ViewGroup.LayoutParams> {
                    // The header image is 100 dp taller than the bar content; for content from top
                    // 0 to bottom 600 px at 3x density it becomes 600 + 300 = 900 px.
                    height = bottom - top + DensityUtils.dpToPx(100, v.context)
                }
            }
        }

        binding.feedStateLayout.showByFadeOut = false
        binding.stateLayout.setDefaultLoadingColor(Color.WHITE)
        binding.stateLayout.addStateViews(binding.ivHeaderBg, barContent, binding.contentScroller, binding.ivAdd)

        // The scroll offset drives the bar content's alpha inversely: at offset 0 it is opaque, at
        // 0.25 it is 0.75, and at 1 it is invisible.
        binding.appTopBar.bindContentScrollBehavior(binding.contentScroller, viewLifecycleOwner.lifecycle) { offset ->
            barContent.alpha = 1 - offset
        }

        viewModel.observeLifecycle(requireContext(), viewLifecycleOwner.lifecycle)
        // Holds the name and cover shown in the top bar; both are filled on every uiState
        // emission.
        val pv = PeekBarView(binding.appTopBar, false, "")
        pv.cover.clipToRoundedOutlineDp(4)

        binding.appTopBar.attachBelowBar(barContent)

        // Runs once before rvFeeds is first drawn and gives the feed state layout and the list the
        // same height: root height minus 46 dp minus the top bar. A 2000 px root with a 150 px bar
        // at 3x density gives 2000 - 138 - 150 = 1712 px.
        OneShotPreDrawListener.add(binding.rvFeeds) {
            val lp1 = binding.feedStateLayout.layoutParams
            lp1.height = binding.root.height - DensityUtils.dpToPx(46, requireContext()) - binding.appTopBar.height
            binding.feedStateLayout.layoutParams = lp1

            val lp2 = binding.rvFeeds.layoutParams
            lp2.height = binding.root.height - DensityUtils.dpToPx(46, requireContext()) - binding.appTopBar.height
            binding.rvFeeds.layoutParams = lp2
        }

        // The pull progress scales the header image from 1 up to 1.3; offset 0.5 gives 1.15. The
        // release callback reapplies the current sort filter, which resets the feed, and reloads
        // the board. Both callbacks check for a live view because they can run after it is gone.
        WaterDropPullController(
            waterDropView = binding.dropLoading,
            contentViews = listOf(barContent),
            behavior = binding.contentScroller.behavior as NestedContentBarScrollBehavior,
            duration = 1000L,
            progressCallback = { offset ->
                if (this@BoardDetailFragment.view != null) {
                    val scale = 1 + offset * .3f
                    binding.ivHeaderBg.scaleX = scale
                    binding.ivHeaderBg.scaleY = scale
                }
            }
        ) {
            if (this@BoardDetailFragment.view != null) {
                applySortFilter(binding.sortFilterView.getSelectedFilter())
                viewModel.loadBoard(boardId)
            }
        }

        binding.tvViewPersonality.setOnClickListener(this)
        binding.viewDetail.setOnClickListener(this)
        binding.joinStateView.setOnClickListener(this)
        binding.ivAdd.setOnClickListener(this)

        // With no item animator, diff refreshes, prepends and removals show at once without the
        // default change animations.
        binding.rvFeeds.itemAnimator = null

        binding.tvViewPersonality.clipToRoundedOutlineDp(4)
        binding.viewDetail.clipToRoundedOutlineDp(8)
        binding.ivCover.clipToRoundedOutlineDp(8)
        binding.layoutFeeds.setMarginBottom(DensityUtils.dpToPxSize(16, requireContext()))

        binding.rvFeeds.layoutManager = LinearLayoutManager(requireContext())
        // The adapter pulls its pages itself from the view model's feed flow; when the load state
        // reports a reset, the list jumps back to the top.
        binding.rvFeeds.adapter = feedsAdapter.withLoadMore(
            lifecycle = lifecycle,
            showLoadingFooter = false,
            showEndFooter = false,
            stateLayout = binding.feedStateLayout.toLoadStateCallback {
                if (it.reset) binding.rvFeeds.scrollToPosition(0)
            },
            createFlow = { viewModel.buildFeedFlow() },
        )
        // Feed errors only retry the feed, while errors on the outer state layout reload the whole
        // board; both reapply the selected filter first.
        binding.feedStateLayout.onErrorRetryClick = {
            applySortFilter(binding.sortFilterView.getSelectedFilter())
            feedsAdapter.retryLoad()
        }
        binding.stateLayout.onErrorRetryClick = {
            applySortFilter(binding.sortFilterView.getSelectedFilter())
            viewModel.loadBoard(boardId)
        }
        feedsAdapter.callback = this

        // Only the Top entry carries the time sub-filters that applySortFilter turns into a range;
        // the award shortcut in onItemClick selects the entry with type 11.
        binding.sortFilterView.setFilters(
            filters = listOf(
                SortFilterInfo(text = getString(AppWording.string.common_hot), type = 4),
                SortFilterInfo(text = getString(AppWording.string.common_new), type = 1),
                SortFilterInfo(text = getString(AppWording.string.common_top), type = 2, subFilters = CategoryFilter.timeFilters(requireContext())),
                SortFilterInfo(text = getString(AppWording.string.common_mime), type = 3),
                SortFilterInfo(text = getString(AppWording.string.award_today), type = 11),
            )
        )
        binding.sortFilterView.onSortFilterClick = { applySortFilter(it) }

        // The initial load; reloads after this come from pull to refresh and error retry.
        viewModel.loadBoard(boardId)

        launch {
            // Only ResultItem entries of each page reach the adapter; any other items are dropped
            // before the diff.
            viewModel.feedState.collect { page ->
                feedsAdapter.refreshWithDiff(page.getItemsOrEmpty().filterIsInstance<ResultItem>())
            }
        }

        // The color callback can fire on every cover load, so the background and join-button color
        // are replaced only when the extracted color pair changes. The cache key is per board.
        var lastPrimaryColor: Pair<Int, Int>? = null
        val primaryColorListener = ColorLoadingTarget(
            fragment = this@BoardDetailFragment,
            cacheKey = "board_primary_color_$boardId"
        ) { primaryColor, colorCreator ->
            if (primaryColor != lastPrimaryColor) {
                binding.root.background = colorCreator.createColorDrawable(primaryColor)
                binding.joinStateView.setActiveTextColor(primaryColor.first)
            }
            lastPrimaryColor = primaryColor
        }

        var lastBgUrl: String? = null

        // Makes the board view get tracked once per view creation rather than on every uiState
        // emission.
        var isFirst = true
        launch {
            viewModel.uiState.onEach { state ->
                if (!isActive) return@onEach
                if (coroutineContext.isActive) {
                    // The page state is applied on every emission; with no result, as while
                    // loading or on error, nothing else in the header changes.
                    binding.stateLayout.setState(state.state)

                    val data = state.result ?: return@onEach

                    // The blurred background and the top-member avatars are rebuilt only when the
                    // cover URL differs from the last one handled; on the first emission lastBgUrl
                    // is null.
                    if (lastBgUrl != data.coverUrl()) {
                        Glide.with(this@BoardDetailFragment).asBitmap()
                            .applyGlideBlur(binding.ivHeaderBg, 10)
                            .load(data.coverUrl())
                            .into(binding.ivHeaderBg)

                        val topMembers = data.topMembers.orEmpty()
                        binding.topUserWrapper.isVisible = topMembers.isNotEmpty()
                        // Shows at most the first three members, skipping any without a cover URL;
                        // the crown follows whether any avatar remains.
                        binding.topUserAvatars.setImages(
                            topMembers.take(3).mapNotNull { it.coverUrl() },
                            placeholderRequest
                        )
                        binding.crown.isVisible = !binding.topUserAvatars.isEmpty()
                    }
                    lastBgUrl = data.coverUrl()

                    // The cover reloads on every emission, and primaryColorListener extracts the
                    // board color from it.
                    Glide.with(this@BoardDetailFragment).asDrawable().listener(primaryColorListener)
                        .load(data.coverUrl())
                        .placeholder(R.drawable.bg_defaul_gradient)
                        .error(R.drawable.bg_defaul_gradient)
                        .into(binding.ivCover)

                    binding.tvTitle.text = data.name()
                    binding.tvWiki.text = data.wiki()

                    // An empty wiki shows the placeholder text at alpha 0.3; otherwise the wiki
                    // text shows at 0.7.
                    binding.tvWiki.setAlpha(if (data.wiki().isEmpty()) {
                        binding.tvWiki.text = getString(AppWording.string.board_no_wiki_placeholder)
                        .3f
                    } else {
                        binding.tvWiki.text = data.wiki()
                        .7f
                    })

                    binding.dividerWiki.isVisible = binding.tvWiki.isVisible

                    // The view-personality button shows when any one of the three relative ids is
                    // present, and the subcategory name appears only if it is non-empty.
                    val noRelativeData = data.relativeProfileId().isNullOrEmpty() && data.relativeProfileListId().isNullOrEmpty() && data.relativeCategoryId().isNullOrEmpty()
                    if (noRelativeData) {
                        binding.tvViewPersonality.isVisible = false
                        binding.tvSubCatName.isVisible = false
                    } else {
                        binding.tvViewPersonality.isVisible = true
                        binding.tvSubCatName.showOnlyIfNotEmpty(data.ownSubcategoryName())
                    }

                    // With the view-personality button hidden, the title is constrained to the
                    // bottom of the cover; otherwise that constraint is removed.
                    binding.tvTitle.updateLayoutParams<ConstraintLayout.LayoutParams> {
                        bottomToBottom = if (binding.tvViewPersonality.isVisible) ConstraintLayout.LayoutParams.UNSET else pdb.app.profilebase.R.id.ivCover
                    }

                    pv.name.text = data.name()
                    placeholderRequest.load(data.coverUrl()).into(pv.cover)
                    // The member count as an Int chooses the plural form, while the formatted
                    // count is the text displayed.
                    binding.tvMembers.text = resources.getQuantityString(
                        AppWording.plurals.board_x_members,
                        data.memberCount().toInt(),
                        data.memberCount().formatCount()
                    )

                    binding.joinStateView.setState(data.joinState())

                    // The header text may have changed its height, so the scroller is laid out
                    // again once before the next draw of the bar content.
                    OneShotPreDrawListener.add(binding.barContent) {
                        binding.contentScroller.requestLayout()
                    }

                    binding.barContent.bindContentBar(lifecycle)

                    // Turned on here only after real board data has filled the header.
                    binding.ivHeaderBg.maskEnable = true

                    if (isFirst) {
                        isFirst = false
                        Track.instance.boardViewAlt(board_id = data.id, board_name = data.name)
                    }
                }
            }.catchErrors().collect()
        }

        launch {
            EventBusPoster.watch { busEvent ->
                when {
                    // Removal is applied only for posts of this board whose event carries no
                    // entry.
                    busEvent is PostRemovedEvent && busEvent.boardId() == boardId && busEvent.entry().isNullOrEmpty() ->
                        feedsAdapter.onPostRemoved(busEvent)

                    busEvent is UpdatePostBusEvent ->
                        feedsAdapter.onTitleChanged(busEvent)

                    // A new post in this board is added at the top and the list scrolls there so
                    // it is visible.
                    busEvent is PostPublishEvent && busEvent.post.boardId() == boardId -> {
                        feedsAdapter.prepend(listOf(busEvent.post))
                        binding.rvFeeds.scrollToPosition(0)
                    }

                    // Vote events with a negative position are ignored.
                    busEvent is VoteEvent && busEvent.position >= 0 ->
                        feedsAdapter.onLikeVoteChanged(busEvent)

                    busEvent is PostCommentCountBusEvent && busEvent.boardId == boardId ->
                        feedsAdapter.onCommentCountChanged(busEvent)

                    busEvent is SavedStateEvent && busEvent.entry() == GroupType.POST.text ->
                        feedsAdapter.onSavedChanged(busEvent)

                    busEvent is RelationStateEvent ->
                        feedsAdapter.onRelationStateChanged(busEvent)

                    // Removes every post written by the blocked user; items that are not posts are
                    // kept.
                    busEvent is BlockedUserEvent -> {
                        val newDataSnapshot = feedsAdapter.snapshotItems()
                        val filtered = newDataSnapshot.filter { data ->
                            val post = data as? CommunityPost
                            post == null || post.authorUserId() != busEvent.uid
                        }
                        feedsAdapter.replaceAll(filtered)
                    }
                }
            }
        }

        // Slides the add button out while the feed scrolls and back in afterwards
        launch {
            applyNestedScrollingGradientShadow(
                rootView = binding.root,
                topShadow = binding.ivAdd,
                contentView = binding.rvFeeds,
                topShadowShowAnimatorCreator = {
                    AnimatorSet().apply {
                        // Moves the add button from its current offset to 150 dp to the right, and
                        // the hide animator brings it back to 0.
                        playTogether(
                            ObjectAnimator.ofFloat(binding.ivAdd, View.TRANSLATION_X, binding.ivAdd.translationX, DensityUtils.dpToPxFloat(150))
                        )
                    }
                },
                topShadowShowAnimatorCreatorHide = {
                    AnimatorSet().apply {
                        playTogether(
                            ObjectAnimator.ofFloat(binding.ivAdd, View.TRANSLATION_X, binding.ivAdd.translationX, 0f)
                        )
                    }
                },
            )
        }
    }

    /**
     * The sort key comes from the filter itself; the range comes from its sub-filter, or from
     * timeRangeKey(100) when there is none. The filters must be reset before the adapter, because
     * adapter.reset(true) reloads the feed from the view model.
     */
    fun applySortFilter(filter: CategoryFilter) {
        viewModel.resetFilters(
            sort = CategoryFilter.sortKey(filter),
            range = filter.subFilter()?.let { CategoryFilter.sortKey(it) } ?: CategoryFilter.timeRangeKey(100)
        )
        feedsAdapter.reset(true)
    }

    /**
     * Dispatches taps inside feed items by the id of the tapped view; position is the adapter
     * position.
     */
    override fun onItemClick(adapter: BaseAdapter<*>, v: View, position: Int) {
        when (v.id) {
            pdb.app.profilebase.R.id.ivFeedMore -> {
                val item = feedsAdapter.getItem(position)
                val comment = item as IComment
                val board = viewModel.uiState.value.result
                val isPin = comment.isPin()
                // The pin state is passed only for posts that can be pinned; null otherwise.
                viewModel.moreAction(
                    fragmentManager = parentFragmentManager,
                    comment = comment,
                    moreView = v,
                    position = position,
                    board = board,
                    isPin = if ((item as CommunityPost).canPin()) isPin else null
                )
            }

            pdb.app.profilebase.R.id.ivVote, pdb.app.profilebase.R.id.tvVoteCount -> {
                val item = feedsAdapter.getItem(position) as? CommunityPost ?: return
                // A tap toggles the vote: a post not yet voted up is voted up, and one already
                // voted up is unliked. The down-vote branch below works the same way.
                val isVoteUp = item.isVoteUp()
                if (!isVoteUp) {
                    viewModel.likeOP(
                        boardId = item.boardId(),
                        postId = item.id(),
                        opUid = null,
                        position = position,
                        voteType = VoteType.up()
                    )
                } else {
                    viewModel.likeOP(
                        boardId = item.boardId(),
                        postId = item.id(),
                        opUid = null,
                        position = position,
                        voteType = VoteType.Unlike
                    )
                }
            }

            pdb.app.common.R.id.ivDownVote, pdb.app.common.R.id.tvDownVoteCount -> {
                val item = feedsAdapter.getItem(position) as? CommunityPost ?: return
                val isVoteDown = item.isVoteDown()
                if (!isVoteDown) {
                    viewModel.likeOP(
                        boardId = item.boardId(),
                        postId = item.id(),
                        opUid = null,
                        position = position,
                        voteType = VoteType.down()
                    )
                } else {
                    viewModel.likeOP(
                        boardId = item.boardId(),
                        postId = item.id(),
                        opUid = null,
                        position = position,
                        voteType = VoteType.Unlike
                    )
                }
            }

            pdb.app.profilebase.R.id.ivFollowChatState -> {
                val item = feedsAdapter.getItem(position) as? CommunityPost ?: return
                val chatStateView = v as UserFollowStateView
                // When the view shows chat, the chat opens with a loading indicator that is
                // cleared on completion, including cancellation, and the view is re-enabled after
                // a delay. Otherwise the view model handles the follow state, and the tap is
                // dropped when the post has no author.
                if (chatStateView.isChatDisplayed()) {
                    v.enableAfterDelay(lifecycle)

                    launch {
                        chatStateView.setLoading(true)
                        openChat(item.authorUserId())
                    }.invokeOnCompletion {
                        chatStateView.setLoading(false)
                    }
                } else {
                    viewModel.dealUserFollowState(
                        myUid = userContext.getUserId(),
                        item = item.author() ?: return,
                        position = position
                    )
                }
            }

            pdb.app.profilebase.R.id.tvAwardJumpSort -> {
                // Jumps the sort bar to the award filter; the change then runs through
                // onSortFilterClick like a manual selection.
                binding.sortFilterView.selectFilter(SortFilterInfo(getString(AppWording.string.award), 11))
            }
        }
    }
}
