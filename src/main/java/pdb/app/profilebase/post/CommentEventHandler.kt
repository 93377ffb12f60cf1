/*
 * Reacts to bus events for the post-comment detail screen, acting as a plain function from
 * BusEvent to Unit. Each event is matched against a chain of type checks, most of them scoped to
 * the fragment's boardId and postId. A matching branch updates the comments adapter, the
 * source-content views or the view model, or finishes the activity, and then returns. A
 * FollowStateEvent for anyone but the shown author falls through to the later checks. All state it
 * touches is reached through the fragment, its viewModel and its commentsAdapter.
 */
package pdb.app.profilebase.post

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pdb.app.base.wigets.UserFollowStateView
import pdb.app.profilebase.databinding.ViewPsotCommentSourceContentBinding
import pdb.app.repo.community.CommunityPost
import unnamed.AudioBinder
import unnamed.BlockedUserEvent
import unnamed.BusEvent
import unnamed.Comment
import unnamed.DeleteEvent
import unnamed.DeleteCommentBusEvent
import unnamed.UpdatePostBusEvent
import unnamed.FollowStateEvent
import unnamed.GroupType
import unnamed.JoinBoardBusEvent
import unnamed.ReplyEvent
import unnamed.buildRichContent
import unnamed.setTextAndVisibility

class CommentEventHandler(
    private val fragment: PostCommentDetailFragment,
    private val sourceBinding: ViewPsotCommentSourceContentBinding,
    private val followView: UserFollowStateView,
) : (BusEvent) -> Unit {

    override fun invoke(event: BusEvent) {
        if (event is DeleteCommentBusEvent && event.boardId == fragment.boardId && event.postId == fragment.postId) {
            val sendEvent = event
            // A negative position means the deletion is not tied to an adapter row. With no
            // commentId the activity finishes; otherwise the adapter removes the comment by id.
            if (sendEvent.position < 0) {
                if (sendEvent.commentId.isNullOrEmpty()) {
                    fragment.activity?.finish()
                } else {
                    fragment.commentsAdapter.applyDelete(DeleteEvent(sendEvent.commentId))
                }
            } else {
                val item = fragment.commentsAdapter.getItemOrNull(sendEvent.position)
                // The row at that position must still be a Comment with the same id. If the list
                // has shifted, the event is ignored rather than removing the wrong row.
                if (item !is Comment || item.id() != sendEvent.commentId) return
                fragment.commentsAdapter.removeReplyAt(sendEvent.position)
                // Passes -1 to increaseReplyCount to mirror the removed reply row.
                fragment.viewModel.increaseReplyCount(-1)
            }
            return
        }
        // Redraws the title, rich text, images and first audio from the edit event in place.
        if (event is UpdatePostBusEvent && event.boardId == fragment.boardId && event.postId == fragment.postId) {
            val updateEvent = event
            sourceBinding.content.tvFeedTitle.setTextAndVisibility(updateEvent.title)
            sourceBinding.content.tvCommentContent.text = buildRichContent(
                updateEvent.content, updateEvent.functionList,
            )
            sourceBinding.content.imagesPager.setImages(updateEvent.images)
            AudioBinder.bind(updateEvent.audios?.firstOrNull(), sourceBinding.content.postAudioView)
            val state = fragment.viewModel.postState.value
            // The post held in postState also gets the same event through updateTitleContent when
            // it is a CommunityPost; a null or other result skips this.
            val comment = state?.result as Comment?

            (comment as? CommunityPost)?.updateTitleContent(updateEvent)
            return
        }
        // Join-state changes are matched by board only, with no postId check.
        if (event is JoinBoardBusEvent && event.boardId == fragment.boardId) {
            fragment.viewModel.board?.updateJoinState(event.state)
            return
        }
        // Only follow changes for the shown comment's author are forwarded; other users fall
        // through to the remaining checks.
        if (event is FollowStateEvent) {
            val comment =
                fragment.viewModel.postState.value?.result as Comment?
            if (event.userId == comment?.authorUserId()) {
                fragment.forwardFollowState(followView, event.followStatus, "none")
                return
            }
        }

        // A DeleteEvent with a null postId is applied to this list whatever the post; otherwise
        // its postId must match this one.
        if (event is DeleteEvent && (event.postId == null || event.postId == fragment.postId)) {
            fragment.commentsAdapter.applyDelete(event)
            return
        }

        // Only replies of GroupType.POST_REPLY reach the adapter.
        if (event is ReplyEvent && event.type == GroupType.POST_REPLY) {
            fragment.commentsAdapter.handleReplyEvent(event)
            return
        }
        // If the blocked user wrote the shown comment, the screen closes; otherwise only that
        // user's comments are filtered out of the list.
        if (event is BlockedUserEvent) {
            val comment = fragment.viewModel.postState.value?.result as Comment?
            if (comment?.authorUserId() == event.uid) {
                fragment.activity?.finish()
            } else {
                fragment.launch {
                    val uid = event.uid
                    // drop the blocked user's comments on the main thread, where the adapter changes
                    withContext(Dispatchers.Main) {
                        // Items that are not Comment are kept. For example, a list of a header, a
                        // comment by the blocked uid and a comment by someone else becomes the
                        // header and the other comment.
                        val list = fragment.commentsAdapter.currentItems().filter { item ->
                            if (item is Comment) item.authorUserId() != uid else true
                        }
                        fragment.commentsAdapter.setItems(list)
                    }
                }
            }
        }
    }
}
