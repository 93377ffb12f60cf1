/*
 * Shared view-model base for post and comment screens: it builds the action menu for a comment,
 * shows it as a popup, and routes each chosen item to reporting, sharing, editing, deleting,
 * saving, blocking, pinning, AI-friend or award handling. Network work runs in coroutines started
 * from this view model. Vote and like requests share one cancellable job, so only the latest one
 * keeps running. Reply editing and sending go through a SharePostCommentViewModel, which
 * bindShareViewModel must attach before sendReply is called. setIds and takePendingId keep a post
 * id that is handed out only while the id it was stored with is still current.
 */
package pdb.app.profilebase.post

import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.launch
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import pdb.app.base.R
import pdb.app.base.router.BasicCoverNameInfo
import pdb.app.base.router.Router
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showWarningMessage
import app.base.ui.popup.MenuPopup
import pdb.app.common.UserContext
import pdb.app.common.UserViewModel
import pdb.app.common.collections.PickCollectionArgs
import pdb.app.common.collections.PickCollectionFolderSheet
import pdb.app.common.report.ReportRulesPickerSheet
import pdb.app.common.track.Track
import pdb.app.fundation.award.AwardsConsumeSheet
import pdb.app.profilebase.share.ShareToSheet
import pdb.app.repo.ai.AIFriendAPIModel
import pdb.app.repo.ai.AIFriendBean
import pdb.app.repo.common.VoteType
import pdb.app.repo.community.CommunityPost
import pdb.app.repo.user.UserItem
import pdb.app.repo.post.PostImage
import pdb.app.repo.audios.Audio
import pdb.app.wording.R.string
import unnamed.AppAlertDialog
import unnamed.ApiProvider
import unnamed.showBlockUserAlert
import unnamed.BoardItem
import unnamed.Comment
import unnamed.ReplyRequest
import unnamed.ContextHolder2
import unnamed.EditReplyState
import unnamed.GroupType
import unnamed.PostService
import unnamed.RatePromptHelper
import unnamed.SendResult
import unnamed.ShareLinks
import unnamed.UserRepository
import unnamed.copy
import unnamed.dp
import unnamed.getColorCompat
import unnamed.getMenuList

abstract class BasePostCommentViewModel : UserViewModel() {

    /**
     * Created on first use from the shared Retrofit instance.
     */
    val postService: PostService by lazy { ApiProvider.retrofit().create(PostService::class.java) }

    val userRepository: UserRepository by lazy { UserRepository() }

    /**
     * Builds the same menu list as moreAction without showing it. The post op is opUID when given,
     * otherwise the comment's own opUid(), compared with the current user id. ignoreShare goes in
     * as canHide and ignoreBlock as canBlock. AI reply items depend on enableAIReply in the
     * restored user info, and missing user info counts as false.
     */
    fun moreActionMenus(
        comment: Comment,
        context: Context,
        ignoreShare: Boolean = false,
        ignoreBlock: Boolean = true,
        isPin: Boolean? = null,
        opUID: String? = null,
        enableAward: Boolean = false
    ): List<MenuPopup.MenuItem> {
        val userid = userContext.getUserId()
        val isOp = (opUID ?: comment.opUid()) == UserContext.currentUserId()

        val enableAi = (UserContext.getOrRestoreContext().ensureUserInfo().value)?.enableAIReply == true

        return comment.getMenuList(
            context,
            userid,
            canHide = ignoreShare,
            canBlock = ignoreBlock,
            canPin = isPin,
            isPostOp = isOp,
            enableAIReply = enableAi,
            enableAward = enableAward
        )
    }

    /**
     * currentId and pendingId are written together by setIds and read by takePendingId.
     */
    private var currentId: String? = null
    private var pendingId: String? = null

    private var shareViewModel: SharePostCommentViewModel? = null

    fun bindShareViewModel(viewModel: SharePostCommentViewModel?) {
        shareViewModel = viewModel
    }

    /** Saves the edit of reply [comment] (row [position]) that the input sheet returned, through the shared reply state. */
    fun handleSendResult(comment: Comment, result: ReplyRequest, position: Int) {
        shareViewModel?.onEditSelected(comment, result, position)
    }

    /**
     * postId may be null, which leaves no pending id for the new id.
     */
    fun setIds(id: String, postId: String?) {
        pendingId = postId
        currentId = id
    }

    // The pending id only belongs to the id it was stored with.
    fun takePendingId(id: String): String? {
        // After setIds("a", "p"), takePendingId("a") returns "p". takePendingId("b") clears it and
        // returns null, and later calls keep returning null until setIds runs again.
        if (id != currentId) {
            pendingId = null
        }
        return pendingId
    }

    /**
     * Starts as null, and readers only get the read-only StateFlow view.
     */
    private val _commentEvent: MutableStateFlow<Any?> = MutableStateFlow(null)
    val commentEvent: StateFlow<Any?> = _commentEvent

    private val _replyCountState: MutableStateFlow<Int> = MutableStateFlow(0)
    val replyCountState: StateFlow<Int> get() = _replyCountState

    /**
     * Unlike replyCountState, this getter returns the mutable flow itself, so callers can write to
     * it, and increaseReplyCount goes through it.
     */
    val replyCountFlow get() = _replyCountState

    fun increaseReplyCount(delta: Int = 1) {
        // This is a read-then-write on value, not an atomic update, and delta may be negative.
        // Example: a count of 3 with the default delta becomes 4.
        replyCountFlow.value += delta
    }

    /**
     * Shared by updateVote and likeOP, so a new vote or like cancels whichever of the two is still
     * running.
     */
    private var voteJob: Job? = null

    fun updateVote(
        boardId: String,
        postId: String,
        opUid: String?,
        position: Int,
        currentVoteType: VoteType
    ) {
        // Cancelling before launching means rapid repeated taps leave only the latest vote request
        // running.
        voteJob?.cancel()
        voteJob = launch { votePostCoroutine(opUid, postId, position, boardId, currentVoteType) }
    }

    /**
     * position defaults to -1 when the caller has no row for the new comment.
     */
    fun createComment(sendResult: SendResult, position: Int = -1) {
        launch(block = CreateCommentCoroutine(sendResult, this, position))
    }

    fun dealUserFollowState(myUid: String, item: UserItem, position: Int = -1) {
        launch {
            // Only the exact returned text "following" triggers the in-app rate prompt, and any
            // other value does nothing more.
            val followText = userRepository.updateFollowState(myUid, item, position)
            if (followText == "following") {
                RatePromptHelper.promptInAppRate(string.open_notification_by_follow_alert_hint)
            }
        }
    }

    fun deleteComment(post: Comment?, position: Int?) {
        launch(block = DeleteCommentCoroutine(post, this, position))
    }

    fun sendReply(comment: Comment, sendResult: SendResult, position: Int) {
        // requireNotNull throws IllegalArgumentException before any coroutine starts if
        // bindShareViewModel was never called or was given null.
        val viewModel = requireNotNull(shareViewModel)
        launch(block = SendReplyCoroutine(comment, sendResult, this, viewModel, position))
    }

    fun moreAction(
        fragmentManager: FragmentManager,
        comment: Comment,
        moreView: View,
        position: Int? = null,
        ignoreShare: Boolean = false,
        board: BoardItem? = null,
        ignoreBlock: Boolean = true,
        isPin: Boolean? = null,
        opUID: String? = null,
        aiFriendAPIModel: AIFriendAPIModel? = null,
        enableAward: Boolean = false
    ) {
        // A view stored in the tag takes the place of moreView as the popup anchor.
        val anchor = moreView.tag as? View ?: moreView
        val context = anchor.context
        val userId = userContext.getUserId()
        val isPostOp = (opUID ?: comment.opUid()) == UserContext.currentUserId()
        val enableAi = (UserContext.getOrRestoreContext().ensureUserInfo().value)?.enableAIReply == true

        val popup = MenuPopup(context)
        val menu = comment.getMenuList(
            context,
            userId,
            canHide = ignoreShare,
            canBlock = ignoreBlock,
            canPin = isPin,
            isPostOp = isPostOp,
            enableAIReply = enableAi,
            enableAward = enableAward
        )

        // Each click is routed by the clicked view's id to onMoreActionClick, using the arguments
        // captured in this call.
        val shownPopup = popup.showMenuList(menu, listener = View.OnClickListener { v: View ->
            onMoreActionClick(v.id, context, fragmentManager, comment, position, board, aiFriendAPIModel)
        })
        // The offset uses the anchor's measuredHeight, so the tag-supplied anchor must already be
        // measured for the popup to land where intended.
        if (anchor != moreView) {
            shownPopup.showAnchored(anchor, dp(-16), -anchor.measuredHeight + dp(36))
        } else {
            shownPopup.showAnchored(anchor)
        }
    }

    /**
     * Handles one menu item id, and ids not matched here are ignored. The report, share, save and
     * non-reply edit branches cast comment to CommunityPost, so they expect a CommunityPost.
     */
    fun onMoreActionClick(
        viewId: Int,
        context: Context,
        fragmentManager: FragmentManager,
        comment: Comment,
        position: Int?,
        board: BoardItem?,
        aiFriendAPIModel: AIFriendAPIModel?
    ) {
        when (viewId) {
            R.id.common_report -> {
                // Replies are reported under POST_REPLY and everything else under POST, keyed by
                // comment.id().
                ReportRulesPickerSheet.show(fragmentManager, if (comment.isReply()) GroupType.POST_REPLY else GroupType.POST, comment.id())

                val post = comment as CommunityPost

                Track.communityReport(post.boardId(), post.boardName() ?: "")
            }
            R.id.common_share -> {
                val post = comment as CommunityPost

                // When a FragmentActivity is current, the in-app share sheet is shown. Otherwise
                // it falls back to a share intent sent from the given context.
                val activity = ContextHolder2.currentActivity() as? FragmentActivity

                if (activity != null) {
                    ShareToSheet.show(activity.supportFragmentManager, "", ShareLinks.buildPostShareLink(post.postId(), post.boardId()), "Post")
                } else {
                    ShareLinks.sendShareIntent(context, ShareLinks.buildPostShareLink(post.postId(), post.boardId()), itemType = "Post")
                }

                Track.communityShare(post.boardId(), post.boardName() ?: "")
            }
            R.id.common_edit -> {
                // A banned board stops editing with a warning toast and returns before either edit
                // path runs.
                if (board != null && board.isBanned()) {
                    AppToast.showWarningMessage(context.getString(string.board_can_not_reply_of_banned))
                    return
                }
                if (comment.isReply()) {
                    // Replies are edited through the shared reply state, and a null position is
                    // stored as -1.
                    shareViewModel?.updateState(EditReplyState(comment, position ?: -1))
                } else {
                    val post = comment as CommunityPost

                    // Top-level posts open the update screen. Board name and cover come from the
                    // board when given, else from the post, with an empty name as the last resort.
                    // Image posting is allowed only when a board is passed and its canPostImage is
                    // true.
                    Router.toUpdatePost(
                        idInfo = BasicCoverNameInfo(
                            post.boardId(),
                            board?.name() ?: post.boardName() ?: "",
                            board?.coverUrl() ?: post.boardCoverUrl()
                        ),
                        id = comment.id(),
                        title = comment.title(),
                        content = comment.content(),
                        images = (post.postImages() as List<PostImage>?)?.copy { image -> image.copy() },
                        audios = (post.audios() as List<Audio>?)?.copy { audio -> audio.copy() },
                        canPostImage = if (board != null) board.canPostImage else false,
                        functionList = comment.functionList()?.let { ArrayList(it) }
                    )
                }
            }
            R.id.common_delete -> {
                // Deletion waits for confirmation: only the action with id common_delete calls
                // deleteComment, and the cancel action does nothing in this listener.
                val dialog = AppAlertDialog(
                    context,
                    context.getString(string.alert_prceed_deleted),
                    context.getString(string.alert_proceed_delete_content),
                    clickListener = View.OnClickListener { view ->
                        if (view.id == R.id.common_delete) {
                            deleteComment(comment, position)
                        }
                    }
                )
                dialog.addActionsArray(
                    arrayOf(
                        AppAlertDialog.AlertAction(R.id.common_cancel, context.getString(string.common_cancel)),
                        AppAlertDialog.AlertAction(
                            R.id.common_delete,
                            context.getString(string.common_delete),
                            context.getColorCompat(R.color.sematic_error)
                        )
                    )
                ).show()
            }
            R.id.common_save -> {
                val post = comment as CommunityPost

                // The collection picker gets the current user id, the POST group text and the post
                // id.
                PickCollectionFolderSheet.showSheet(fragmentManager, PickCollectionArgs(userContext.getUserId(), GroupType.POST.text, post.postId()))

                Track.communitySave(post.boardId(), post.boardName() ?: "")
            }
            R.id.common_block -> {
                showBlockUserAlert(context, comment, this, userRepository)
            }
            // Pin and unpin each run in their own coroutine, and board is passed through even when
            // null.
            R.id.common_unpin -> launch { comment.unpinComment(board) }
            R.id.common_pin -> launch { comment.pinComment(board) }
            R.id.aiRepliesWhatIsIt -> {
                val userConfigs = UserContext.getOrRestoreContext().userConfigState.value

                // The configured community AI wiki link is used when present, otherwise a fixed
                // fallback.
                val link = userConfigs.urlConfig?.CommunityAIWikiLink ?: "https://wiki.example/books/dictionary-faq/page/ai-friends"

                Router.tryRoute(link)
            }
            // Acts only when the author is an AIFriendBean with a non-null creator, and then opens
            // that creator's profile.
            R.id.aiRepliesVisitAI -> {
                (comment.author() as? AIFriendBean)?.creator?.let { creator ->
                    Router.toUser(creator.id)
                }
            }
            R.id.aiRepliesDisband -> {
                // Turns the AI friend off for the current user. When the persistent callback
                // reports the resulting flag, the user info is updated through a DisbandCallback
                // carrying it. If aiFriendAPIModel is null, this item does nothing.
                aiFriendAPIModel?.setEnabled(UserContext.currentUserId(), false, persistent = { enabled: Boolean ->
                    userContext.updateUserInfo(DisbandCallback(enabled))
                })
            }
            R.id.common_award -> {
                // The group type and the from value are both chosen by isReply(): POST_REPLY with
                // "post_reply" for replies, POST with "post_op" otherwise.
                AwardsConsumeSheet.showSheet(
                    fragmentManager,
                    if (comment.isReply()) GroupType.POST_REPLY else GroupType.POST,
                    comment.id(),
                    from = if (comment.isReply()) "post_reply" else "post_op"
                )
            }
        }
    }

    /**
     * Uses the same cancel-then-launch pattern as updateVote on the shared voteJob, and voteType
     * defaults to VoteType.like().
     */
    fun likeOP(boardId: String, postId: String, opUid: String?, position: Int, voteType: VoteType = VoteType.like()) {
        voteJob?.cancel()
        voteJob = launch(block = LikePostCoroutine(voteType, opUid, postId, position, this, boardId))
    }
}
