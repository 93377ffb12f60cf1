/*
 * Reacts to bus events for the comment detail screen; the checks run in order and at most one
 * branch handles a given event. Created, deleted and edited replies and group actions update the
 * fragment's replies adapter, and each removed reply lowers the reply count by one. A follow-state
 * change for the comment's author updates the follow view held in followView, if one exists. A
 * block event closes the activity when the blocked uid is the comment's author; otherwise it
 * filters that user's comments out of the adapter.
 */
package pdb.app.profilebase.comment

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pdb.app.base.wigets.UserFollowStateView
import unnamed.BlockedUserEvent
import unnamed.BusEvent
import unnamed.Comment
import unnamed.EditReplyState
import unnamed.FollowStateEvent
import unnamed.GroupActionEvent
import unnamed.GroupType
import unnamed.ReplyCreatedEvent
import unnamed.ReplyDeletedEvent

internal class CommentEventHandler(
    private val fragment: CommentDetailFragment,
    private val followView: Ref.ObjectRef<UserFollowStateView?>,
) : (BusEvent) -> Unit {

    override fun invoke(event: BusEvent) {
        // A created reply with a null analysis id matches any screen; otherwise its analysis id
        // must equal this fragment's.
        if (event is ReplyCreatedEvent && (event.analysisId() == null || event.analysisId() == fragment.getAnalysisId())) {
            fragment.commentsAdapter.onReplyCreated(event)
        } else if (event is ReplyDeletedEvent && event.profileId() == fragment.getProfileId() && event.analysisId() == fragment.getAnalysisId()) {
            // When the position is negative, a deletion without a reply id closes the activity,
            // and one with an id is removed through removeReply.
            if (event.position < 0) {
                val id = event.replyId()
                if (id.isNullOrEmpty()) {
                    fragment.activity?.finish()
                } else {
                    fragment.commentsAdapter.removeReply(event)
                    fragment.viewModel.changeReplyCount(-1)
                }
            } else {
                // The item is removed only if it is a Comment with the same id, so a position that
                // no longer points at that reply changes nothing.
                val item = fragment.commentsAdapter.getItemOrNull(event.position)
                if (item is Comment && item.id() == event.replyId()) {
                    fragment.commentsAdapter.removeReplyAt(event.position)
                    fragment.viewModel.changeReplyCount(-1)
                }
            }
        } else if (event is EditReplyState && event.comment.profileId() == fragment.getProfileId() && event.comment.sourceId() == fragment.getAnalysisId()) {
            fragment.commentsAdapter.updateReply(event.comment)
        } else if (event is FollowStateEvent && event.userId() == (fragment.viewModel.commentFlow().value?.result as? Comment)?.authorUserId()) {
            followView.element?.let {
                // The block status is always passed as "none" here.
                fragment.applyFollowState(it, event.followState(), "none")
            }
        } else if (event is GroupActionEvent && event.groupType() == GroupType.ANALYSIS_REPLY) {
            fragment.commentsAdapter.onGroupAction(event)
        } else if (event is BlockedUserEvent) {
            // This compares against the author of the current comment result; a missing result
            // yields null, which matches only a null uid.
            val mySelf = (fragment.viewModel.commentFlow().value?.result as? Comment)?.authorUserId() == event.uid
            if (mySelf) {
                fragment.activity?.finish()
            } else {
                // Drop the blocked user's replies off the main thread
                fragment.launch {
                    // Filtering runs on Dispatchers.IO, and setItems is called after withContext
                    // returns, back on the launching context.
                    val filtered = withContext(Dispatchers.IO) {
                        fragment.commentsAdapter.currentItems().filterNot {
                            it is Comment && it.authorUserId() == event.uid
                        }
                    }
                    fragment.commentsAdapter.setItems(filtered)
                }
            }
        }
    }
}
