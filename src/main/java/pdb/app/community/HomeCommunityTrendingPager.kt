/*
 * Shows a community post feed as a Compose list inside a pager fragment, reading items and load
 * state from the FeedListController that pageController supplies. Loading starts in onViewCreated,
 * continues through ListLoad when the list nears its end, and restarts in onRefresh; every load
 * runs in homeViewModel's viewModelScope for the current user id. Each post becomes a
 * PostItemUiState, and its callbacks open Router screens, bottom sheets or homeViewModel menu
 * actions. A long press stores one popup state that all rows share, offering copy and translate.
 * The older View-based FeedsAdapter path handles the more menu and voting, and scroll changes go
 * to the parent as a fragment result.
 */
package pdb.app.community

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import lab.dooze.translator.TranslatorSheet
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAdapter
import pdb.app.common.UserContext
import pdb.app.compose.ListLoad
import pdb.app.profilebase.FeedsAdapter
import pdb.app.profilebase.comment.BlockingCommentInputSheet
import pdb.app.profilebase.comment.SendInfo
import pdb.app.profilebase.post.PostFeedHelper
import pdb.app.profilebase.share.ShareToSheet
import pdb.app.repo.common.VoteType
import pdb.app.repo.community.CommunityPost
import pdb.app.repo.post.Post
import unnamed.AIFriendItem
import unnamed.UserSettingPage
import unnamed.FeedListController
import unnamed.IComment
import unnamed.LoadMoreFooter
import unnamed.OnItemChildClickListener
import unnamed.PageCallback
import unnamed.PostFeedItem
import unnamed.PostItemUiState
import unnamed.PostPopupState
import unnamed.ShareLinks
import unnamed.StatusBarHelper
import unnamed.TimeFormatter
import unnamed.copyToClipboard
import unnamed.currentActivity
import unnamed.feedLabelColor
import unnamed.feedPlainText
import unnamed.formatCount
import unnamed.formatNumber
import unnamed.isDarkMode
import pdb.app.repo.post.PostReply
import unnamed.openTranslate
import pdb.app.base.R as BaseR
import pdb.app.common.R as CommonR
import pdb.app.profilebase.R as ProfileBaseR
import pdb.app.wording.R as WordingR

/**
 * Its own state is small: page-level data sits in the feed controller and homeViewModel, while the
 * popup and measured list height live as Compose state inside Screen.
 */
open class HomeCommunityTrendingPager : AbsFeedPager(), OnItemChildClickListener, View.OnClickListener, PageCallback {

    /**
     * Set from the monotonic uptime clock when the instance is built, so wall-clock changes do not
     * shift it.
     */
    var startedAt = SystemClock.uptimeMillis()
    /**
     * The getter calls pageController on every read, so an override takes effect everywhere the
     * controller is used: state collection, first load, retry, load-more and refresh.
     */
    override val feedController: FeedListController
        get() = pageController()

    /** The feed this page shows; the Following and nearby pages show theirs in the same layout. */
    protected open fun pageController(): FeedListController = homeViewModel.trendingFeed()

    /**
     * Only becoming visible does anything: the status bar icons are matched to the activity's dark
     * mode, and hiding the page leaves them as they are.
     */
    override fun onVisibilityChanged(visibility: Boolean) {
        if (visibility) {

            activity?.let { activity ->
                StatusBarHelper.setDarkMode(activity, activity.isDarkMode())

            }


        }
    }

    /**
     * Builds the whole page: a lazy list of the top spacer, the post rows and a load-more footer,
     * plus the scroll-to-top and load-more wiring.
     */
    @Composable
    fun Screen(isPullRefreshing: Boolean, onRequestRefresh: () -> Unit) {
        val context = LocalContext.current
        // collectAsState recomposes Screen whenever the controller emits a new state, so items and
        // load state below always come from the same snapshot.
        val feedsState =
            feedController.state()
                .collectAsState()
                .value

        Box {
            val lazyListState = rememberLazyListState()
            // Written again on each recomposition, so the base page's canScrollUp follows whether
            // the list can still scroll toward its top.
            canScrollUp = lazyListState.canScrollBackward

            // A single popup slot serves the whole list; a new long press replaces the previous
            // row's popup, and any dismiss or popup action clears it back to null.
            var showPopup by remember {
                mutableStateOf<PostPopupState?>(null)
            }
            // Height of the LazyColumn in pixels, measured after layout; the footer uses it to
            // fill the screen when there are no posts.
            var lisiHeight by remember {
                mutableStateOf(0)
            }
            LazyColumn(
                modifier = Modifier.onSizeChanged { size -> lisiHeight = size.height },
                state = lazyListState
            ) {
                // Fixed 8dp gap above the first post.
                item {
                    Spacer(modifier = Modifier.height(8.dp))
                }
                val feeds = feedsState.items()
                if (feeds != null) {
                    // index is the row's position in feeds and is passed on to the popup state and
                    // the more-action menu.
                    itemsIndexed(feeds) { index, feed ->
                        val reply = feed.hotReplies()?.firstOrNull() as PostReply?
                        // Nobody has commented yet: invite the current user instead of showing a hot reply
                        val inviteComment =
                            feed.commentCount() <= 0 && !UserContext.isMe(feed.authorUserId())
                        // Only IComment feeds have an award summary; for other feeds this is null
                        // and the award fields below come out null.
                        val awardSummary = (feed as? IComment)?.awardSummary()
                        // The time label and award flag are derived from the feed: a pinned
                        // IComment shows the pinned text; otherwise timePrompt is used only when
                        // the author shows online and it is non-null, else the formatted
                        // timestamp. The award flag needs a non-pinned Post with isAwardPin and
                        // points other than 0, so a Post with isAwardPin and no award summary
                        // still gets it, because null is not 0.
                        PostFeedItem(
                            data = PostItemUiState(
                                feed.id(),
                                feed.title()?.takeIf { it.isNotEmpty() },
                                feed.richContent(),
                                feed.authorCoverUrl() ?: BaseR.drawable.ic_default_avatar_none,
                                feed.authorUsername(),
                                feed.author()?.isProUser() == true,
                                feed.author()?.isMod() == true,
                                true,
                                if ((feed as? IComment)?.isPin() == true) {
                                    stringResource(WordingR.string.common_pinned)
                                } else {
                                    feed.timePrompt()?.takeIf { feed.author()?.showOnline() == true }
                                        ?: TimeFormatter.formatTime(context, feed.timestamp())
                                },
                                (feed as? IComment)?.isPin() != true &&
                                    (feed as? Post)?.isAwardPin == true &&
                                    awardSummary?.points != 0,
                                feed.postImages()?.takeIf { it.isNotEmpty() },
                                feed.audios()?.firstOrNull(),
                                awardSummary?.awards?.takeIf { it.isNotEmpty() },
                                feed.boardCoverUrl(),
                                feed.boardName(),
                                if (inviteComment) UserContext.getCoverUrl() else reply?.authorCoverUrl(),
                                if (inviteComment) {
                                    // The index mixes the post id's hash with this pager's hash,
                                    // so a post keeps the same hint across recompositions for as
                                    // long as this pager lives. tabTitles holds the empty-comment
                                    // prompts; it must not be empty, or the modulo divides by zero.
                                    tabTitles[Math.abs(feed.postId().hashCode() and this.hashCode()) % tabTitles.size]
                                } else {
                                    // Without the invite, the preview text is the first hot
                                    // reply's content; the HOT tag below is set even when there is
                                    // no hot reply and this text is null.
                                    reply?.content()
                                },
                                if (!inviteComment) "HOT" else null,
                                reply?.postImages()?.firstOrNull()?.safeThumbUrl,
                                formatCount(feed.voteUpCount(), true),
                                feed.isVoteUp(),
                                formatCount(feed.commentCount(), true),
                                feed.beenCommentedByMe(),
                                awardSummary?.let { formatNumber(it.points, true) },
                                runCatching {
                                    // runCatching turns a failure to get or restore the user
                                    // context into null, and any null falls back to the bundled
                                    // wings badge drawable.
                                    UserContext.getOrRestoreContext().userConfigState.value.urlConfig?.premiumBadgeActive
                                }.getOrNull() ?: BaseR.drawable.ic_flag_wings_with_bg,
                                feedLabelColor(feed, context)
                            ),
                            popupState = showPopup,
                            onShareClick = {
                                (currentActivity() as? FragmentActivity)?.let { activity ->
                                    ShareToSheet.show(
                                        activity.supportFragmentManager,
                                        "",
                                        ShareLinks.postUrl(feed.postId(), feed.boardId())
                                    )
                                } ?: ShareLinks.share(context, ShareLinks.postUrl(feed.postId(), feed.boardId()))
                            },
                            onHotReplyClick = {
                                PostFeedHelper.openFeed(feed)
                                Router.toPost(feed.postId(), feed.boardId(), feed.postId())
                            },
                            menuItemsProvider = {
                                (feed as? IComment)?.let { homeViewModel.moreActionMenus(it, context) }.orEmpty()
                            },
                            onAuthorClick = {
                                val author = feed.author()
                                if (author is AIFriendItem) {
                                    // Author taps go in priority order: an AI friend author opens
                                    // its own screen before any board or user check.
                                    Router.toAIFriend(author.id)
                                } else if (!feed.isBoardDetailScene() && !feed.showQuoteBoard() && feed.author() !is AIFriendItem) {
                                    // Outside the board detail scene, and when no quoted board is
                                    // shown, tapping the author opens the board rather than the
                                    // author's profile.
                                    Router.toBoard(feed.boardId())
                                } else {
                                    // In the board detail scene, or when a quoted board is shown,
                                    // the tap opens the author's user page.
                                    Router.toUser(feed.authorUserId())
                                }
                            },
                            onContentClick = {
                                PostFeedHelper.openFeed(feed)
                                Router.toPost(feed.postId(), feed.boardId())
                            },
                            onBoardClick = {
                                Router.toBoard(feed.boardId())
                            },
                            onCommentClick = {
                                if (feed.hotReplies().isNullOrEmpty()) {
                                    (currentActivity() as? FragmentActivity)?.let { activity ->
                                        val sheet = BlockingCommentInputSheet.newInstance(
                                            SendInfo(feed.boardId(), feed.postId()),
                                            true,
                                            feed.board()?.canPostAudio == true,
                                            UserSettingPage.POST
                                        )
                                        // With no hot replies the comment sheet opens in place; if
                                        // the current activity is not a FragmentActivity, the post
                                        // screen opens instead with the extra true argument.
                                        sheet.showSheet(
                                            context.getString(WordingR.string.add_a_comment),
                                            activity.supportFragmentManager,
                                            null
                                        )
                                    } ?: Router.toPost(feed.postId(), feed.boardId(), feed.postId(), true)
                                } else {
                                    // Once there are hot replies, a comment tap opens the post
                                    // screen with the same arguments as a hot-reply tap.
                                    Router.toPost(feed.postId(), feed.boardId(), feed.postId())
                                }
                            },
                            onLongPress = { offset ->
                                showPopup = PostPopupState(feed, index, offset)
                            },
                            popupContent = {
                                Card(
                                    modifier = Modifier.fillMaxWidth(0.6f),
                                    shape = RoundedCornerShape(16.dp),
                                    colors = CardDefaults.cardColors(containerColor = colorResource(BaseR.color.content_bg)),
                                    elevation = CardDefaults.cardElevation(defaultElevation = 12.dp)
                                ) {
                                    // Copies the feed's plain text, then closes the popup.
                                    Button(
                                        onClick = {
                                            copyToClipboard(context, feedPlainText(feed))
                                            showPopup = null
                                        },
                                        modifier = Modifier.fillMaxWidth(),
                                        colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent)
                                    ) {
                                        Text(text = stringResource(WordingR.string.copy))
                                    }
                                    // Uses the in-app translator sheet when a FragmentActivity is
                                    // current; otherwise openTranslate is called with the context.
                                    // Either way the popup closes afterwards.
                                    Button(
                                        onClick = {
                                            (currentActivity() as? FragmentActivity)?.let { activity ->
                                                val sheet = TranslatorSheet()
                                                // The sheet receives the text under the "content"
                                                // argument key.
                                                sheet.arguments = Bundle().apply {
                                                    putString("content", feedPlainText(feed))
                                                }
                                                sheet.show(activity.supportFragmentManager, "TranslatorSheet")
                                            } ?: openTranslate(context, feedPlainText(feed))
                                            showPopup = null
                                        },
                                        modifier = Modifier.fillMaxWidth(),
                                        colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent)
                                    ) {
                                        Text(text = stringResource(WordingR.string.translate))
                                    }
                                }
                            },
                            onDismissPopup = {
                                showPopup = null
                            },
                            onMenuItemClick = { item ->
                                (feed as? IComment)?.let { comment ->
                                    homeViewModel.onMoreActionClick(
                                        item.id,
                                        requireContext(),
                                        parentFragmentManager,
                                        comment,
                                        index,
                                        feed.board(),
                                        null
                                    )
                                }
                            }
                        )
                    }
                }
                // The footer is always the last list item, so load state and retry stay reachable
                // below the posts.
                item {
                    Box(modifier = Modifier.fillMaxWidth()) {
                        // minHeight is the measured list height only while items are null or
                        // empty, so an empty feed's footer fills the viewport; with posts it is
                        // null.
                        LoadMoreFooter(
                            modifier = Modifier.align(Alignment.Center),
                            loadState = feedsState.loadState(),
                            text = stringResource(WordingR.string.common_footer_text),
                            minHeight = lisiHeight.takeIf { feedsState.items().isNullOrEmpty() },
                            onRetry = {
                                feedController.load(homeViewModel.viewModelScope, UserContext.currentUserId(), false)
                            }
                        )
                    }
                }
            }
            // While refreshing is true, each recomposition launches another jump to the first item
            // on the lifecycle scope, keeping the list at its top during a refresh.
            if (refreshing.collectAsState().value) {
                val lifecycleScope = LocalLifecycleOwner.current.lifecycleScope
                lifecycleScope.launch {
                    lazyListState.scrollToItem(0)
                }
            }



            // ListLoad asks for the next page with refresh false as the end nears, and passes
            // scroll starts and stops on to sendScrollingResult.
            ListLoad(lazyListState, onRequestLoadMore = {
                feedController.load(homeViewModel.viewModelScope, UserContext.currentUserId(), false)
            }, onScroll = {
                sendScrollingResult(false)
            }, onStopScroll = {
                sendScrollingResult(true)
            })
        }


    }

    override fun onPageHidden() {
        // The qualified super picks PageCallback's implementation of this member.
        super<PageCallback>.onPageHidden()
    }

    private fun sendScrollingResult(isScrolling: Boolean) {
        kotlin.runCatching {
            // Posts the "ListScrolling" result with the isScrolling flag; runCatching swallows the
            // IllegalStateException parentFragmentManager throws when the fragment is not
            // attached.
            parentFragmentManager.setFragmentResult("ListScrolling", bundleOf("isScrolling" to isScrolling))
        }

    }

    fun onPageReset() {
    }

    override fun onClick(view: View?) {
        when (view?.id) {
        }
    }


    override fun onRefresh() {
        // reset runs before load, so the refresh-flagged load starts from the controller's reset
        // state rather than adding to the current list.
        feedController.reset()
        feedController.load(homeViewModel.viewModelScope, UserContext.currentUserId(), true)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The first load uses the refresh flag false and runs in viewModelScope, which lasts as
        // long as homeViewModel rather than this view.
        feedController.load(homeViewModel.viewModelScope, UserContext.currentUserId(), false)

    }


    /**
     * Handles child clicks from the View-based FeedsAdapter; clicks from other adapter types do
     * nothing.
     */
    override fun onItemChildClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        when (adapter) {
            is FeedsAdapter -> {
                // Only CommunityPost rows are handled; any other item at that position returns
                // early.
                val item = adapter.getItem(position) as? CommunityPost ?: return

                when (view.id) {
                    ProfileBaseR.id.ivFeedMore -> {
                        // Opens the more-action menu anchored to the tapped view, with the row
                        // position and the post's board.
                        homeViewModel.moreAction(
                            parentFragmentManager,
                            item as IComment,
                            view,
                            position,
                            board = item.board(),
                        )
                    }

                    ProfileBaseR.id.ivVote,
                    ProfileBaseR.id.tvVoteCount,
                    -> {
                        // A post not yet up-voted goes to likeOP with the up type; one already
                        // up-voted sends the same up type to updateVote instead.
                        if (item.isVoteUp().not()) {
                            homeViewModel.likeOP(item.boardId(), item.id(), null, position, VoteType.up())

                        } else {
                            homeViewModel.updateVote(item.boardId(), item.id(), null, position, VoteType.up())

                        }

                    }

                    CommonR.id.ivDownVote,
                    CommonR.id.tvDownVoteCount,
                    -> {
                        // Same rule for down votes: likeOP when not yet down-voted, updateVote
                        // when it already is.
                        if (item.isVoteDown().not()) {
                            homeViewModel.likeOP(item.boardId(), item.id(), null, position, VoteType.down())

                        } else {
                            homeViewModel.updateVote(item.boardId(), item.id(), null, position, VoteType.down())

                        }

                    }

                }
            }
        }

    }

    /**
     * The Compose entry point of this page: Screen is given false for pull refreshing, and its
     * refresh callback routes to onRefresh.
     */
    override val content: @Composable () -> Unit
        get() = {
            Screen(false) {
                onRefresh()
            }
        }

}
