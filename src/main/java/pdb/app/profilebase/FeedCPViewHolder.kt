/*
 * Shows one community post in a feed list by binding it to a PostItemCP component and routing the
 * component's clicks to navigation, sheets and sharing. The init block installs each callback once
 * per holder, and the callbacks read itemCp.item only when they fire, so they always act on the
 * post bound most recently. On each bind, the holder stores the post in itemCp.item and then
 * replaces the component's whole PostItemState, so the displayed item and the click target stay in
 * step. Flags and lists on FeedsAdapter decide whether the prompt, the more icon and the board
 * name appear.
 */
package pdb.app.profilebase

import android.view.View
import pdb.app.base.R as BaseR
import pdb.app.base.ui.BaseViewHolder
import pdb.app.common.UserContext
import pdb.app.profilebase.post.PostFeedHelper
import pdb.app.profilebase.post.PostItemCP
import pdb.app.base.router.Router
import pdb.app.repo.community.CommunityPost
import pdb.app.repo.post.Post
import pdb.app.wording.R as WordingR
import unnamed.Comment
import unnamed.ContextHolder
import unnamed.GroupType
import unnamed.UserSettingPage
import unnamed.PostItemState
import unnamed.ResultItem
import unnamed.AIFriendItem
import unnamed.ShareLinks
import unnamed.DateFormatter
import unnamed.formatNumber
import unnamed.formatCount
import unnamed.feedLabelColor
import pdb.app.profilebase.comment.BlockingCommentInputSheet
import pdb.app.profilebase.comment.SendInfo
import pdb.app.profilebase.share.ShareToSheet
import androidx.fragment.app.FragmentActivity
import kotlin.math.abs
import androidx.compose.ui.graphics.Color
import pdb.app.repo.audios.Audio
import pdb.app.repo.post.PostImage

class FeedCPViewHolder(val itemCp: PostItemCP, val adapter: FeedsAdapter)
    : BaseViewHolder<ResultItem>(itemCp, adapter) {

    init {
        // Records the open through PostFeedHelper before navigating, and does nothing if no post
        // has been bound yet.
        itemCp.onItemClick = {
            itemCp.item?.let {
                PostFeedHelper.openFeed(it)
                Router.toPost(it.postId(), boardId = it.boardId())
            }
        }
        itemCp.onQuoteClick = {
            itemCp.item?.let {
                Router.toBoard(it.boardId())
            }
        }
        itemCp.onHotPromptClick = {
            itemCp.item?.let {
                // With no hot replies, it first tries a comment input sheet over the current
                // FragmentActivity; if no sheet is shown, it falls back to opening the post with
                // the last argument true, while posts with hot replies open with false.
                if (it.hotReplies().isNullOrEmpty()) {
                    val activity = ContextHolder.currentActivity() as? FragmentActivity
                    if (activity != null) {
                        val sheet = BlockingCommentInputSheet.newInstance(
                            SendInfo(it.boardId(), it.postId())
                            , true
                            , it.board()?.canPostAudio == true
                            , UserSettingPage.POST
                        )
                        if (sheet.showSheet(itemCp.context.getString(WordingR.string.add_a_comment),
                                activity.supportFragmentManager, null) != null) {
                            // Leaves only the let block, so the fallback navigation below is
                            // skipped once the sheet is shown.
                            return@let
                        }
                    }
                    Router.toPost(it.postId(), it.boardId(), it.postId(), true)
                } else {
                    Router.toPost(it.postId(), it.boardId(), it.postId(), false)
                }
            }
        }
        itemCp.onCoverClick = {
            itemCp.item?.let {
                val author = it.author()
                // AI-friend authors always go to their own page; other authors go to the user page
                // in board-detail or quote-board contexts and to the board otherwise.
                if (author is AIFriendItem) {
                    Router.toAIFriend(author.id)
                } else {
                    if (it.isBoardDetailScene || it.showQuoteBoard()
                        || it.author() is AIFriendItem) {
                        Router.toUser(it.authorUserId())
                    } else {
                        Router.toBoard(it.boardId())
                    }
                }
            }
        }
        itemCp.onShareClick = {
            itemCp.item?.let {
                var result = false
                val activity = ContextHolder.currentActivity() as? FragmentActivity
                // The share sheet needs a FragmentActivity; without one, the link is handed to
                // ShareLinks.shareLink instead.
                if (activity != null) {
                    ShareToSheet.show(activity.supportFragmentManager
                        , "", ShareLinks.buildPostShareLink(it.postId(), it.boardId()))
                    result = true
                }
                if (!result) {
                    ShareLinks.shareLink(itemCp.context, ShareLinks.buildPostShareLink(it.postId(), it.boardId()))
                }
            }
        }
        itemCp.onMoreClick = {
            View(itemCp.context).let {
                it.id = R.id.ivFeedMore
                it.tag = itemCp
                this.performClick(it)
            }
        }
        itemCp.onVoteClick = {
            View(itemCp.context).let {
                it.id = R.id.tvVoteCount
                this.performClick(it)
            }
        }
        itemCp.onAwardClick = {
            itemCp.onItemClick?.invoke()
        }
        itemCp.onCommentClick = {
            itemCp.item?.let {
                PostFeedHelper.openFeed(it)
                Router.toPost(it.postId(), it.boardId(), it.postId(), false)
            }
        }
    }

    override fun bindDataWithPayloads(
        data: ResultItem,
        position: Int,
        payloads: List<Any>?,
    ) {
        // The base class binds first, and the post state is built after it.
        super.bindDataWithPayloads(data, position, payloads)
        // The data must be a CommunityPost; any other type throws ClassCastException at this cast.
        val feed = data as CommunityPost
        // Only the first hot reply is used, and only when it is itself a CommunityPost; otherwise
        // the reply fields end up null.
        val subFeed = feed.hotReplies()?.firstOrNull() as? CommunityPost
        // When the data is not a Comment, the pinned flags are false and there is no award
        // summary.
        val commentItem = data as? Comment
        val awardSummary = commentItem?.awardSummary()

        // Set before the state so that click callbacks and the state refer to the same post.
        itemCp.item = feed
        // The prompt appears only for a post with zero (or negative) comments, when the adapter
        // enables it, and when the current user is not the author.
        val isSetCommentPrompt = feed.commentCount() <= 0 && adapter.showCommentPrompt
                && !UserContext.isCurrentUser(feed.authorUserId())
        // The arguments are positional, so their order must match the PostItemState constructor.
        itemCp.state.value = PostItemState(
            //post id
            feed.id(),
            //post title
            feed.title().let { if (it.isNullOrEmpty()) null else it },
            //post content
            feed.richContent(),
            //user cover
            feed.authorCoverUrl() ?: BaseR.drawable.ic_default_avatar_none,
            //user name
            feed.authorUsername(),
            //pro flag
            feed.author()?.isProUser() == true,
            //mod flag
            feed.author()?.isMod() == true,
            //more icon
            adapter.needMoreIcon,
            //time or pinned flag
            if (commentItem?.isPin() == true) {
                // A pinned comment shows the pinned label in place of any time.
                itemContext.getString(WordingR.string.common_pinned)
            } else {
                (feed.timePrompt()?.let {
                    // timePrompt is kept only when the author shows as online; otherwise, or when
                    // it is null, the formatted timestamp is used.
                    if (feed.author()?.showOnline() == true) { it } else { null }
                } ?: DateFormatter.formatTimestamp(
                    itemContext, feed.timestamp()))
            },
            //award pin flag
            if (commentItem?.isPin() == true) {false}
            else (data as? Post)
                ?.isAwardPin == true && !(awardSummary?.points == 0),
            //content images
            feed.postImages()?.filterNotNull()?.takeIf{it.isNotEmpty()},
            //content audio
            feed.audios()?.firstOrNull() as? Audio,
            //content award summary
            awardSummary?.awards?.takeIf { it.isNotEmpty() },
            //board cover
            feed.boardCoverUrl(),
            //board name
            feed.boardName()
                ?.takeIf { adapter.showQuoteBoard == true || feed.showQuoteBoard() },
            //other comment cover
            if (isSetCommentPrompt) {
                // The prompt shows the current user's own avatar where a reply author's avatar
                // would go.
                UserContext.getCoverUrl()
            } else {
                (subFeed?.authorCoverUrl())},
            //other comment content
            if (isSetCommentPrompt) {
                adapter.emptyCommentPrompts.let {
                    // The index mixes the post id hash with this holder's hash, so the same post
                    // can get different prompts in different holders; for example, 13 AND 6 = 4,
                    // and 4 % 3 selects index 1. The list must not be empty, or the modulo divides
                    // by zero.
                    it[abs(feed.postId().hashCode()
                        .and(hashCode())) % it.size]
                }
            } else {
                (subFeed?.content())
            },
            //other comment hot
            if (isSetCommentPrompt) {
                // The HOT label is dropped for the prompt and set otherwise, even when there is no
                // hot reply.
                null
            } else {
                "HOT"
            },
            //other background cover
            (subFeed?.postImages()?.firstOrNull() as? PostImage)?.safeThumbUrl,
            //vote count
            feed.voteUpCount().formatNumber(true),
            //has vote
            feed.isVoteUp,
            //comment count
            feed.commentCount().formatNumber(true),
            //has comment
            feed.beenCommentedByMe(),
            //points
            awardSummary?.points?.formatCount(true),
            //premium badge icon, falls back to the bundled one
            runCatching {
                // Any failure while restoring the user context, or a missing URL config, falls
                // back to the bundled badge drawable.
                UserContext.getOrRestoreContext().userConfigState.value.urlConfig?.premiumBadgeActive
            }.getOrNull() ?: BaseR.drawable.ic_flag_wings_with_bg,
            //content background
            Color(feedLabelColor(feed, itemContext)),
            //background color
            adapter.bgColor
        )
    }
}
