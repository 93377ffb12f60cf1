/*
 * Holds the shared logic behind comment and reply lists: it builds each item's overflow menu and
 * routes every choice to a sheet, a dialog or a CommentRepository call for sending, editing,
 * deleting, voting or pinning. Results reach the UI in two ways: through the commentStatus,
 * replyCount and editEvent state flows that screens collect, and through EventBus posts of
 * VoteEvent, ReplyDeletedEvent and EditReplyState. Voting is optimistic: the new vote is posted
 * before the request, and a second event then confirms or reverts it. activeJob lets a newer vote
 * cancel the one in flight. currentId and currentValue cache one piece of text keyed by item id
 * between setCurrentItem and takeCurrentValue.
 */
package pdb.app.profilebase.comment

import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.launch
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import pdb.app.base.R
import pdb.app.base.router.Router
import app.base.ui.popup.MenuPopup
import pdb.app.common.UserViewModel
import pdb.app.common.collections.PickCollectionArgs
import pdb.app.common.collections.PickCollectionFolderSheet
import pdb.app.common.report.ReportRulesPickerSheet
import pdb.app.common.track.Track
import pdb.app.fundation.award.AwardsConsumeSheet
import pdb.app.profilebase.share.ShareToSheet
import pdb.app.repo.common.VoteType
import pdb.app.repo.user.UserItem
import pdb.app.wording.R.string
import unnamed.AppAlertDialog
import unnamed.AppLogger
import unnamed.showBlockUserAlert
import unnamed.ReplyDeletedEvent
import unnamed.CommentEditData
import unnamed.CommentRepository
import unnamed.CommentStatus
import unnamed.ContentItem
import unnamed.ContextHolder2
import unnamed.EditReplyState
import unnamed.EventBus
import unnamed.LoadState
import unnamed.SendRequest
import unnamed.ShareLinks
import unnamed.UserRepository
import unnamed.GroupType
import unnamed.UserSettingPage
import unnamed.VoteEvent
import unnamed.createMenuItems
import unnamed.getColorCompat
import unnamed.handleError
import unnamed.promptInAppRate
import unnamed.report
import unnamed.showError

/**
 * Used as the log tag for every AppLogger.error call in this class.
 */
private const val TAG = "BaseCommentViewModel"

/**
 * Subclasses inherit all behaviour here and may override onCommentPinUpdated; userContext from
 * UserViewModel supplies the signed-in user id used for menus and saves.
 */
abstract class BaseCommentViewModel : UserViewModel() {
    val repository = CommentRepository()
    /**
     * Created lazily and used only for blocking and following users, so screens that do neither
     * never build it.
     */
    private val commentRepo by lazy { UserRepository() }

    /**
     * Null until the first sendComment finishes; after that each send, whether it succeeds or
     * fails, replaces it with a CommentStatus whose third argument is the new reply, or null on
     * failure.
     */
    private val commentStatus = MutableStateFlow<CommentStatus?>(null)
    val commentStatusFlow: StateFlow<CommentStatus?> = commentStatus

    private val replyCount = MutableStateFlow(0)
    val replyCountFlow: StateFlow<Int> = replyCount
    /**
     * Hands out the mutable flow itself, so callers holding this can write the count directly,
     * unlike through replyCountFlow.
     */
    val replyCountState get() = replyCount

    /**
     * Set to EditReplyState(item, position) when edit is picked on a reply, and later to the same
     * item with LoadState.SUCCESS or ERROR by editComment.
     */
    private val editEvent = MutableStateFlow<EditReplyState?>(null)
    val editEventFlow: StateFlow<EditReplyState?> = editEvent

    /**
     * Written together by setCurrentItem and read through takeCurrentValue; a successful
     * sendComment resets both to empty strings.
     */
    private var currentId: String? = null
    private var currentValue: String? = null
    /**
     * Shared by voteComment and voteAnalysis; each new vote cancels the job stored here first,
     * even when it is for a different item.
     */
    var activeJob: Job? = null

    // common - show more menu
    fun showMoreMenu(
        fragmentManager: FragmentManager,
        comment: ContentItem,
        moreView: View,
        position: Int,
        ignoreEdit: Boolean = false,
        ignoreShare: Boolean = false,
        ignoreBlock: Boolean = true,
        isPin: Boolean? = null,
        enableAward: Boolean = false
    ) {
        val ctx = moreView.context
        val popupMenu = MenuPopup(ctx)

        // The profile id, pin and award flags are passed straight to createMenuItems, which
        // decides which entries appear; ignoreBlock defaults to true here.
        val menuItems = comment.createMenuItems(ctx, userContext.userId, ignoreEdit, ignoreShare,
            ignoreBlock = ignoreBlock, isPin = isPin, enableAward = enableAward)

        // The clicked entry's view id picks the action, and ids not matched below do nothing.
        popupMenu.showMenuList(menuItems, listener = { view ->
            when (view.id) {
                R.id.common_report -> launchReport(fragmentManager, comment)
                R.id.common_share -> launchShare(moreView, comment)
                R.id.common_edit -> launchEdit(comment, position)
                R.id.common_delete -> launchDelete(ctx, comment, position)
                R.id.common_save -> launchSave(fragmentManager, comment)
                R.id.common_block -> launchBlock(ctx, comment)
                R.id.common_unpin -> pinComment(false, comment)
                R.id.common_pin -> pinComment(true, comment)
                R.id.common_award -> preShowAward(fragmentManager, comment)
            }
        }).showAtAnchor(moreView, 0f)
    }

    private fun launchReport(fm: FragmentManager, data: ContentItem) {
        // Replies are reported under ANALYSIS_REPLY and everything else under ANALYSIS, keyed by
        // the item's own id.
        val userSettingPage = if (data.isReply()) UserSettingPage.ANALYSIS_REPLY else UserSettingPage.ANALYSIS
        ReportRulesPickerSheet.show(fm, userSettingPage, data.id())
        // The report sheet is already shown at this point; only the tracking call is skipped if
        // the profile id or name is missing.
        val uid = data.profileId() ?: return
        val name = data.profileName()?: return
        Track.personalityReport(uid, name)
    }

    private fun launchShare(moreView: View, data: ContentItem) {
        // Uses a share sheet hosted by the current FragmentActivity when there is one, and
        // otherwise falls back to a share intent sent from the view's context.
        val activity = ContextHolder2.currentActivity() as? FragmentActivity
        if (activity != null) {
            val fragmentManager = activity.supportFragmentManager
            // In both branches the link needs the source and profile ids, so a missing one
            // silently aborts the share.
            val sourceId = data.sourceId() ?: return
            val profileId = data.profileId() ?: return
            ShareToSheet.show(fragmentManager, "", ShareLinks.buildCommentShareLink(sourceId, profileId),
                "Analysis", moreView.findViewTreeLifecycleOwner()?.lifecycle)
        }
        else { // no FragmentActivity to host the sheet
            val ctx = moreView.context
            val sourceId = data.sourceId() ?: return
            val profileId = data.profileId() ?: return
            val shareLink = ShareLinks.buildCommentShareLink(sourceId, profileId)
            ShareLinks.sendShareIntent(ctx, shareLink, moreView.findViewTreeLifecycleOwner()?.lifecycle, "Analysis")
        }
    }

    private fun launchEdit(data: ContentItem, position: Int) {
        // requireNotNull throws if the profile id is missing, whereas a missing source id just
        // returns without editing.
        val resourceProfileId = requireNotNull(data.profileId())
        val analysisId = data.sourceId() ?: return

        // Replies are edited in place: the state goes out on editEvent for the screen to open its
        // editor, while top-level analyses navigate to a separate edit screen with their current
        // content.
        if (data.isReply())
            editEvent.value = EditReplyState(data, position)
        else Router.toEditAnalysis(resourceProfileId, analysisId, data.content())
    }

    private fun launchDelete(ctx: Context, data: ContentItem, position: Int) {
        val title = ctx.getString(string.alert_prceed_deleted)
        val content = ctx.getString(string.alert_proceed_delete_content)
        // The dialog's single listener receives every action button; onDeleteConfirmed filters for
        // the delete id, so pressing cancel deletes nothing.
        val doDeleteListener : View.OnClickListener = View.OnClickListener {
            onDeleteConfirmed(this@BaseCommentViewModel, data, position, it)
        }
        val alertModel = AppAlertDialog(ctx, title, content, clickListener = doDeleteListener)

        val cancelAction = AppAlertDialog.AlertAction(
            id = R.id.common_cancel, text = ctx.getString(string.common_cancel))
        val deleteAction = AppAlertDialog.AlertAction(
            id = R.id.common_delete, text = ctx.getString(string.common_delete),
            color = ctx.getColorCompat(R.color.sematic_error)
        )
        alertModel.addActionsArray(arrayOf(cancelAction, deleteAction)).show()
    }

    private fun onDeleteConfirmed(viewModel: BaseCommentViewModel, item: ContentItem, position: Int, it: View) {
        when (it.id) {
            R.id.common_delete -> viewModel.deleteComment(item, position)
        }
    }

    private fun launchSave(fm: FragmentManager, data: ContentItem) {
        val uid = userContext.userId
        val sourceId = data.sourceId() ?: return
        // Saving always files under the ANALYSIS page text, for replies too.
        PickCollectionFolderSheet.showSheet(fm, PickCollectionArgs(uid, UserSettingPage.ANALYSIS.text, sourceId))
        // The sheet is already shown; tracking is skipped if the profile id or name is missing.
        val profileId = data.profileId() ?: return
        Track.personalitySave(profileId, data.profileName()?: return)
    }

    private fun launchBlock(ctx: Context, data: ContentItem) {
        // Leaves the confirmation and the block request to showBlockUserAlert, passing this view
        // model and the user repository.
        showBlockUserAlert(ctx, data, this@BaseCommentViewModel, commentRepo)
    }

    private fun pinComment(doPin: Boolean, comment: ContentItem) {
        val profileId = requireNotNull(comment.profileId())
        val analysisId = comment.sourceId() ?: return
        // The item's pin flag changes and the subclass hook runs only after the server call
        // succeeds; when handleError(false) returns true, both are skipped.
        launch {
            val result = if (!doPin) {
                repository.unpinAnalysis(profileId, analysisId)
            } else {
                repository.pinAnalysis(profileId, analysisId)
            }
            if (result.error.handleError(false)) return@launch
            comment.updatePin(doPin)
            onCommentPinUpdated(comment)
        }.invokeOnCompletion {
            it?.report()
        }
    }

    /**
     * Called after the pin state of [comment] has been changed.
     */
    open fun onCommentPinUpdated(comment: ContentItem) {

    }

    private fun preShowAward(fm: FragmentManager, data: ContentItem) {
        val isReply = data.isReply()
        // For example, a reply yields GroupType.ANALYSIS_REPLY with from "analysis_reply", and a
        // top-level item yields ANALYSIS with "analysis_op".
        val userSettingPage = if (isReply) GroupType.ANALYSIS_REPLY else GroupType.ANALYSIS
        val resourceId = data.id()
        AwardsConsumeSheet.showSheet(fm, userSettingPage, resourceId,
            from = if (isReply) "analysis_reply" else "analysis_op")
    }
    // end region - common

    fun setCurrentItem(id: String, value: String?) {
        currentValue = value
        currentId = id
    }

    /**
     * Removes the vote on an analysis or reply; restores [currentVoteType] if that fails.
     */
    fun voteComment(profileId: String, analysisId: String, replyId: String?, position: Int, currentVoteType: VoteType) {
        // Cancelling first makes a quick second tap replace the pending request instead of racing
        // it.
        activeJob?.cancel() // cancel any previous vote job
        activeJob = launch {
            try {
                // Posted before the request so the list shows the removed vote at once; replyId,
                // when given, identifies the target instead of analysisId.
                EventBus.post(VoteEvent(replyId ?: analysisId, VoteType.unlike, position, analysisId))
                val result = if (replyId.isNullOrEmpty()) repository
                    .voteProfileAnalysis(profileId, analysisId, VoteType.unlike)
                else repository.voteProfileReply(profileId, analysisId, replyId, VoteType.unlike)
                // if it fails, we revert back
                if (result.error.showError()) {
                    EventBus.post(VoteEvent(replyId ?: analysisId, currentVoteType, position, analysisId))
                } else {
                    EventBus.post(VoteEvent(replyId ?: analysisId, VoteType.unlike, position, analysisId))
                }
            } catch (ex: Throwable) {
                // Cancellation is rethrown so that a job replaced by a newer vote stops without
                // posting a revert or logging.
                if (ex is CancellationException) throw ex
                if (currentVoteType == VoteType.like) {
                    // we got error, so we revert to we liked it
                    EventBus.post(VoteEvent(replyId ?: analysisId, currentVoteType, position, analysisId))
                }
                AppLogger.error(TAG, ex)
            }
        }
        // Any cause that ends the job, including a cancellation by the next vote, is passed to
        // report().
        activeJob?.invokeOnCompletion {
            it?.report()
        }
    }

    /**
     * position defaults to -1 and is copied unchanged into every CommentStatus.
     */
    fun sendComment(sendResult: SendRequest, position: Int = -1) {
        launch {
            val info = sendResult.sendInfo
            try {
                // requireNotNull throws on null content, and the catch below turns that into a
                // failed CommentStatus.
                val analysis = repository.postReply(
                    resourceHolderId = info.fromId, analysisId = info.resourceId, replyId = info.replyId,
                    content = requireNotNull(info.content))
                val error = analysis.error
                if (error.showError()) {
                    commentStatus.value = CommentStatus(info, position, null)
                    return@launch
                }
                // The returned reply first gets the request's ids, then is copied with margin 42,
                // view cell type 1 and the reply-to user fields. That copy is what commentStatus
                // publishes. For example, a reply to r1 under parent p1 gets referId r1, and a
                // direct reply with no replyId gets p1.
                val sucResult = analysis.data.analysisReply
                sucResult.apply {
                    referId = info.replyId ?: info.parentId
                    profileId = info.fromId
                    analysisId = info.resourceId
                }.copy(margin = 42).apply {
                    viewCellType = 1
                    replyToUid = info.replyToIdInfo?.id
                    replyToUsername = info.replyToIdInfo?.username
                }.apply {
                    commentStatus.value = CommentStatus(info, position, this)
                    // Clears the cached text, so takeCurrentValue returns null for any non-empty
                    // id afterwards.
                    setCurrentItem("", "")
                }
            } catch (ex: Throwable) {
                ex.report()
                commentStatus.value = CommentStatus(info, position, null)
                AppLogger.error(TAG, ex)
            }
        }
    }

    /**
     * The requireNotNull checks run before the try, so a missing id ends the job without reaching
     * the catch below.
     */
    private fun deleteComment(data: ContentItem, position: Int) {
        launch {
            val resourceHolderId = requireNotNull(data.profileId())
            val sourceId = requireNotNull(data.sourceId())
            try {
                // Replies are deleted by source and reply id, and their event carries the parent
                // referId. Top-level items are deleted by profile id and item id, and their event
                // has no referId or replyId.
                if (data.isReply()) {
                    val result = repository.deleteReply(resourceHolderId, sourceId, data.id())
                    // When showError returns true no event is posted, so listeners keep the item.
                    if (result.error.showError()) {
                        return@launch
                    }
                    EventBus.post(
                        ReplyDeletedEvent(
                            resourceHolderId = resourceHolderId, sourceId = sourceId, topReferId = data.referId(), replyId = data.id(),
                            position = position)
                    )
                } else {
                    val result = repository.deleteComment(requireNotNull(data.profileId()), data.id())
                    if (result.error.showError()) {
                        return@launch
                    }
                    EventBus.post(
                        ReplyDeletedEvent(
                            resourceHolderId = resourceHolderId, sourceId = sourceId,
                            position = position)
                    )
                }
            } catch (ex: Throwable) {
                AppLogger.error(TAG, ex)
                ex.report()
            }
        }
    }

    /**
     * On success the item's content and function list are updated in place, and SUCCESS goes out
     * both on editEvent and over EventBus. A server error, or any exception that ends the job,
     * sets ERROR on editEvent only.
     */
    fun editComment(comment: ContentItem, content: String, position: Int) {
        launch {
            val resourceHolderId = requireNotNull(comment.profileId())
            val sourceId = requireNotNull(comment.sourceId())
            val result = repository.editComment(resourceHolderId, sourceId, comment.id(), content)
            val isError = result.error.showError()
            if (isError) {
                editEvent.value = EditReplyState(comment, position, LoadState.ERROR)
                return@launch
            }
            result.data.analysisReply.apply {
                comment.editContent(CommentEditData(this.content, functionList()))
                editEvent.value = EditReplyState(comment, position, LoadState.SUCCESS)
                if (!isError) {
                    EventBus.post(EditReplyState(comment, position, LoadState.SUCCESS))
                }
            }
        }.invokeOnCompletion { error ->
            if (error != null) {
                // Catches failures that happen outside the server-error path, such as a missing id
                // or a thrown repository call, so the screen still leaves its loading state.
                editEvent.value = EditReplyState(comment, position, LoadState.ERROR)
            }
        }
    }

    /**
     * Returns the cached value if [id] is the current item, otherwise clears it.
     */
    fun takeCurrentValue(id: String) : String? {
        // For example, after setCurrentItem("a", "hi"), takeCurrentValue("a") returns hi.
        // takeCurrentValue("b") returns null and also wipes hi, so a later call with "a" gets
        // null.
        if (id != currentId) {
            // clear
            currentValue = null
        }
        return currentValue
    }

    /**
     * Posts the vote event first, then sends it to the server; a failed like is reverted.
     */
    fun voteAnalysis(profileId: String, analysisId: String, replyId: String?, position: Int, voteType: VoteType = VoteType.like) {
        activeJob?.cancel() // cancel any previous vote job
        activeJob = launch {
            // The check runs inside the coroutine, so passing unlike fails the job rather than
            // throwing to the caller.
            require(voteType == VoteType.like || voteType == VoteType.dislike)
            try {
                EventBus.post(VoteEvent(replyId ?: analysisId, voteType, position, analysisId))
                val result = if (replyId.isNullOrEmpty()) repository
                    .voteAnalysis(profileId, analysisId, voteType)
                else repository.voteReply(profileId, analysisId, replyId, voteType)
                // if it fails, we revert back
                if (voteType == VoteType.like && result.error.showError()) {
                    EventBus.post(VoteEvent(replyId ?: analysisId, VoteType.unlike, position, analysisId))
                } else {
                    EventBus.post(VoteEvent(replyId ?: analysisId, voteType, position, analysisId))
                    // A like that was not reverted also triggers the in-app rating prompt with the
                    // like hint.
                    if (voteType == VoteType.like) {
                        promptInAppRate(string.open_notification_by_like_alert_hint)
                    }
                }
            } catch (ex: Throwable) {
                // Rethrown so a vote cancelled by a newer one neither logs nor reverts.
                if (ex is CancellationException) throw ex
                AppLogger.error(TAG, ex)
                // After any other exception only a like is reverted and reported; a dislike is
                // only logged.
                if (voteType == VoteType.like) {
                    // we got error, so we revert the like
                    EventBus.post(VoteEvent(replyId ?: analysisId, VoteType.unlike, position, analysisId))
                    ex.report()
                }
            }
        }
    }

    fun followUser(myUid: String, item: UserItem, position: Int = -1) {
        launch {
            val status = commentRepo.followUser(myUid, item, position)
            // The prompt appears only when the returned status equals "following"; any other value
            // does nothing.
            if (status == "following") {
                promptInAppRate(string.open_notification_by_follow_alert_hint)
            }
        }
    }

    /**
     * Increases the reply count by [count].
     */
    fun addReplyCount(count: Int = 1) {
        // Reads then writes the value; a negative count lowers it, so 3 with count -1 becomes 2.
        replyCount.value = replyCount.value + count
    }
}
