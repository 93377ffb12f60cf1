/*
 * Renders a scrolling community feed from the state flow of an IFeedController, turning each feed
 * entry into a PostItemUiState card and wiring its taps to routing, sharing, commenting,
 * translation and the view model's menu actions. The lazy list holds a top spacer, one card per
 * item and a load-more footer, and both ListLoad and the footer's retry call feedLoader.load in
 * the view model's scope. A single remembered popup state is shared by all cards: a long press
 * sets it, and any popup action or dismissal clears it. The list's measured height is kept so the
 * footer can fill an empty list, and scroll status is reported upward through the two callbacks.
 */
package unnamed

import android.os.Bundle
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import kotlin.math.abs
import kotlinx.coroutines.launch
import pdb.app.base.router.Router
import pdb.app.common.UserContext
import pdb.app.community.HomeCommunityViewModel
import pdb.app.compose.ListLoad
import pdb.app.profilebase.comment.BlockingCommentInputSheet
import pdb.app.profilebase.comment.SendInfo
import pdb.app.profilebase.post.PostFeedHelper
import pdb.app.profilebase.share.ShareToSheet
import pdb.app.repo.post.Post
import pdb.app.repo.post.PostReply
import pdb.app.wording.R
import pdb.app.base.R as BaseR
import lab.dooze.translator.TranslatorSheet

@Composable
fun FeedPager(
    modifier: Modifier = Modifier.fillMaxSize(),
    feedLoader: IFeedController,
    feedEmptyCommentPrompt: Array<String>,
    viewModel: HomeCommunityViewModel,
    scrollToTop: Boolean,
    notifyIsScrolling: (Boolean) -> Unit,
    canScrollUp: (Boolean) -> Unit,
) {
    val context = LocalContext.current
    // Reading the collected value during composition makes every new feed state emitted by the
    // loader recompose the list.
    val feedsState = feedLoader.feeds().collectAsState().value
    Box(modifier = modifier) {
        val lazyListState = rememberLazyListState()
        val showPopup = remember { mutableStateOf<PostPopupState?>(null) }
        // This runs on each recomposition, so the caller is told again whenever canScrollBackward
        // changes as the list scrolls.
        canScrollUp(lazyListState.canScrollBackward)
        // Holds the LazyColumn's last measured height in pixels, written by onSizeChanged and read
        // only by the footer's minHeight.
        val lisiHeight = remember { mutableIntStateOf(0) }
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .onSizeChanged { setHeightValue(lisiHeight, it.height) },
            state = lazyListState,
        ) {
            item {
                Spacer(modifier = Modifier.height(12.dp))
            }
            // When items is null, the list shows only the top spacer and the footer.
            val items = feedsState.items()
            if (items != null) {
                itemsIndexed(items) { index, feed ->
                    val reply = feed.hotReplies()?.firstOrNull() as PostReply?
                    val noComment = feed.commentCount() <= 0 && !UserContext.isMe(feed.authorUserId())
                    val awardSummary = (feed as? IComment)?.awardSummary()
                    val timeText = if ((feed as? IComment)?.isPin() == true) {
                        stringResource(R.string.common_pinned)
                    } else {
                        // The feed's own time prompt is used only when it is non-empty and the
                        // author shows online status; otherwise the timestamp is formatted.
                        feed.timePrompt()?.takeIf { it.isNotEmpty() && feed.author()?.showOnline() == true }
                            ?: TimeFormatter.formatTime(context, feed.timestamp())
                    }
                    // A null award summary compares as not equal to 0, so a Post flagged
                    // isAwardPin with no summary still shows the award pin; a summary with 0
                    // points hides it.
                    val showAwardPin = (feed as? IComment)?.isPin() != true &&
                        (feed as? Post)?.isAwardPin == true &&
                        awardSummary?.points != 0
                    // Without comments, pick one of the prompts from the post id and the item scope
                    val commentText = if (noComment) {
                        // The index is the masked hash modulo the prompt count. For example, a
                        // masked value of 7 with 3 prompts picks prompt 1. The array must not be
                        // empty when any entry has no comments, because a modulo by zero throws.
                        feedEmptyCommentPrompt[abs(hashCode() and feed.postId().hashCode()) % feedEmptyCommentPrompt.size]
                    } else {
                        reply?.content()
                    }
                    // Any exception while restoring the user context, or a missing config value,
                    // falls back to the built-in wings badge drawable.
                    val premiumBadge = runCatching {
                        UserContext.getOrRestoreContext().userConfigState.value.urlConfig?.premiumBadgeActive
                    }.getOrNull() ?: BaseR.drawable.ic_flag_wings_with_bg
                    // Arguments are positional, so their order must match the PostItemUiState
                    // constructor. The avatar and comment avatar may be either URLs or drawable
                    // resource ids.
                    val cardData = PostItemUiState(
                        feed.id(),
                        feed.title()?.takeIf { it.isNotEmpty() },
                        feed.richContent(),
                        feed.authorCoverUrl() ?: BaseR.drawable.ic_default_avatar_none,
                        feed.authorUsername(),
                        feed.author()?.isProUser() == true,
                        feed.author()?.isMod() == true,
                        true,
                        timeText,
                        showAwardPin,
                        feed.postImages()?.takeIf { it.isNotEmpty() },
                        feed.audios()?.firstOrNull(),
                        awardSummary?.awards?.takeIf { it.isNotEmpty() },
                        feed.boardCoverUrl(),
                        feed.boardName(),
                        if (noComment) UserContext.getCoverUrl() else reply?.authorCoverUrl(),
                        commentText,
                        if (!noComment) "HOT" else null,
                        reply?.postImages()?.firstOrNull()?.safeThumbUrl,
                        formatCount(feed.voteUpCount(), true),
                        feed.isVoteUp(),
                        formatCount(feed.commentCount(), true),
                        feed.beenCommentedByMe(),
                        awardSummary?.let { formatNumber(it.points, true) },
                        premiumBadge,
                        feedLabelColor(feed, context),
                    )
                    // Every card receives the same shared popup value, which records the feed,
                    // index and touch offset of the last long press.
                    PostFeedItem(
                        data = cardData,
                        popupState = getPopupValue(showPopup),
                        onShareClick = {
                            val activity = currentActivity() as? FragmentActivity
                            if (activity != null) {
                                // Sharing uses the sheet only when the current activity is a
                                // FragmentActivity, because it needs its fragment manager.
                                ShareToSheet.show(
                                    activity.supportFragmentManager,
                                    "",
                                    ShareLinks.postUrl(feed.postId(), feed.boardId()),
                                )
                            } else {
                                // Without a FragmentActivity, the same post URL is handed to
                                // ShareLinks.share on the composition's context.
                                ShareLinks.share(context, ShareLinks.postUrl(feed.postId(), feed.boardId()))
                            }
                        },
                        onHotReplyClick = {
                            PostFeedHelper.openFeed(feed)
                            Router.toPost(feed.postId(), feed.boardId(), feed.postId())
                        },
                        menuItemsProvider = { (feed as? IComment)?.let { viewModel.moreActionMenus(it, context) }.orEmpty() },
                        onAuthorClick = {
                            val author = feed.author()
                            if (author is AIFriendItem) {
                                // AI friend authors always open their AI friend page, whatever the
                                // scene.
                                Router.toAIFriend(author.id)
                            } else if (!feed.isBoardDetailScene() && !feed.showQuoteBoard() && feed.author() !is AIFriendItem) {
                                // Outside the board detail scene, and when the post does not show
                                // a quoted board, tapping the author opens the board rather than
                                // the user.
                                Router.toBoard(feed.boardId())
                            } else {
                                // Reached in the board detail scene or for quoted-board posts,
                                // where the author tap opens the user profile.
                                Router.toUser(feed.authorUserId())
                            }
                        },
                        onContentClick = {
                            PostFeedHelper.openFeed(feed)
                            Router.toPost(feed.postId(), feed.boardId())
                        },
                        onBoardClick = { Router.toBoard(feed.boardId()) },
                        onCommentClick = onCommentClick@{
                            // Posts with no hot replies first try the in-place comment sheet;
                            // posts with replies go straight to the post page.
                            if (feed.hotReplies().isNullOrEmpty()) {
                                val activity = currentActivity() as? FragmentActivity
                                if (activity != null) {
                                    // The sheet targets this post's board and id, and audio input
                                    // is allowed only when the post's board has canPostAudio set
                                    // to true.
                                    val sheet = BlockingCommentInputSheet.newInstance(
                                        SendInfo(feed.boardId(), feed.postId()),
                                        true,
                                        feed.board()?.canPostAudio == true,
                                        UserSettingPage.POST,
                                    )
                                    val hint = context.getString(R.string.add_a_comment)
                                    // A non-null result from showSheet means the sheet was shown,
                                    // so navigation is skipped. A null result falls through to
                                    // opening the post page.
                                    if (sheet.showSheet(hint, activity.supportFragmentManager, null) != null) {
                                        return@onCommentClick
                                    }
                                }
                                // Fallback when the sheet could not be shown or no
                                // FragmentActivity exists: opens the post with the final flag
                                // true, while the branch with replies below passes false.
                                Router.toPost(feed.postId(), feed.boardId(), feed.postId(), true)
                            } else {
                                Router.toPost(feed.postId(), feed.boardId(), feed.postId(), false)
                            }
                        },
                        onLongPress = { offset ->
                            setPopupValue(showPopup, PostPopupState(feed, index, offset))
                        },
                        popupContent = {
                            Card(
                                modifier = Modifier.fillMaxWidth(0.6f),
                                shape = RoundedCornerShape(16.dp),
                                colors = CardDefaults.cardColors(containerColor = colorResource(BaseR.color.content_bg)),
                                elevation = CardDefaults.cardElevation(defaultElevation = 12.dp),
                            ) {
                                // Copies the feed's plain text, then clears the shared popup state
                                // so the popup closes.
                                Button(
                                    onClick = {
                                        copyToClipboard(context, feedPlainText(feed))
                                        setPopupValue(showPopup, null)
                                    },
                                    modifier = Modifier.fillMaxWidth(),
                                    colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                                ) {
                                    Text(text = stringResource(R.string.common_copy))
                                }
                                Button(
                                    onClick = {
                                        val activity = currentActivity() as? FragmentActivity
                                        if (activity != null) {
                                            // The sheet reads the text to translate from the
                                            // "content" argument, so the key must match what
                                            // TranslatorSheet expects.
                                            val sheet = TranslatorSheet()
                                            val bundle = Bundle()
                                            bundle.putString("content", feedPlainText(feed))
                                            sheet.arguments = bundle
                                            sheet.show(activity.supportFragmentManager, "TranslatorSheet")
                                        } else {
                                            // Without a FragmentActivity, translation is handed to
                                            // openTranslate on the context instead of a sheet.
                                            openTranslate(context, feedPlainText(feed))
                                        }
                                        setPopupValue(showPopup, null)
                                    },
                                    modifier = Modifier.fillMaxWidth(),
                                    colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                                ) {
                                    Text(text = stringResource(R.string.common_translate))
                                }
                            }
                        },
                        onDismissPopup = { setPopupValue(showPopup, null) },
                        onMenuItemClick = { item ->
                            val comment = feed as? IComment
                            if (comment != null) {
                                val itemId = item.id
                                // Unlike the other handlers, this one resolves the activity from
                                // the context. If no fragment manager is found, the click is
                                // ignored.
                                val activity = context.findActivity() as? FragmentActivity
                                val fragmentManager = activity?.supportFragmentManager
                                if (fragmentManager != null) {
                                    // The item's list index is passed along so the view model can
                                    // address this entry.
                                    viewModel.onMoreActionClick(itemId, context, fragmentManager, comment, index, feed.board(), null)
                                }
                            }
                        },
                    )
                }
            }
            // The footer is always the last item, shown even while items is null.
            item {
                Box(modifier = Modifier.fillMaxWidth()) {
                    LoadMoreFooter(
                        modifier = Modifier.align(Alignment.Center),
                        loadState = feedsState.loadState(),
                        text = stringResource(R.string.common_footer_text),
                        // An empty list lets the footer take the whole list height
                        minHeight = getHeightValue(lisiHeight).takeIf { feedsState.items().isNullOrEmpty() },
                        onRetry = {
                            viewModel.viewModelScope.launch {
                                // Retry requests the same load as scroll-triggered paging, passing
                                // the launched coroutine's scope to the loader.
                                feedLoader.load(this, UserContext.currentUserId(), false)
                            }
                        },
                    )
                }
            }
        }
        // This launches a scroll on every recomposition while the flag stays true, so the caller
        // controls how long it remains set.
        if (scrollToTop) {
            val lifecycleScope = LocalLifecycleOwner.current.lifecycleScope
            lifecycleScope.launch {
                lazyListState.scrollToItem(0)
            }
        }
        // ListLoad watches the list state and requests the next page through the view model's
        // scope. It also turns scroll start and stop into true and false for notifyIsScrolling.
        ListLoad(
            lazyListState,
            onRequestLoadMore = {
                viewModel.viewModelScope.launch {
                    feedLoader.load(this, UserContext.currentUserId(), false)
                }
            },
            onStopScroll = { notifyIsScrolling(false) },
            onScroll = { notifyIsScrolling(true) },
        )
    }
}

private fun getPopupValue(showPopup: MutableState<PostPopupState?>): PostPopupState? {
    // Reading the state here subscribes the calling composition, so a change of popup recomposes
    // the cards.
    return showPopup.value
}

private fun setPopupValue(
    showPopup: MutableState<PostPopupState?>,
    popupState: PostPopupState?,
) {
    // Setting null closes any open popup; setting a value replaces the previous one, so at most
    // one popup state exists at a time.
    showPopup.value = popupState
}

private fun getHeightValue(footerHeight: MutableIntState): Int {
    // Returns 0 until the list has been measured, which makes the footer's minimum height 0 on the
    // first pass.
    return footerHeight.intValue
}

private fun setHeightValue(
    footerHeight: MutableIntState,
    height: Int,
) {
    // Called from onSizeChanged, so the stored value follows every resize of the list.
    footerHeight.intValue = height
}
