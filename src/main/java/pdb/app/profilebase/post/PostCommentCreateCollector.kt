/*
 * Reacts to a reply-created event on the reply-detail screen. A null comment means nothing was
 * added, so the input sheet is dismissed at once. Otherwise the sheet is dismissed, the reply is
 * appended to the adapter and the screen's count goes up. CommunityPost replies also raise the
 * count in the shared post-detail view model and post a count event for their board and post.
 */
package pdb.app.profilebase.post

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.repo.community.CommunityPost
import unnamed.CreateCommentEvent
import unnamed.EventBus
import unnamed.PostCommentCountBusEvent
import unnamed.ResultItem

internal class PostCommentCreateCollector(
    private val fragment: PostCommentReplyDetailFragment,
) : FlowCollector<CreateCommentEvent> {
    override suspend fun emit(value: CreateCommentEvent) {
        onReplyState(value)
    }

    suspend fun onReplyState(event: CreateCommentEvent) {
        event.info.content
        val position = event.position
        val comment = event.iComment
        // The loading dialog is reset first, whatever the outcome.
        fragment.resetLoadingDialog()
        if (comment == null) {
            fragment.commentSheet?.dismissSheetNow()
        } else {
            fragment.commentSheet?.dismissSafely()
            fragment.commentsAdapter.appendDatas(listOf(comment as ResultItem))
            fragment.viewModel.increaseReplyCount()
            // Only CommunityPost replies bump the post-level count and notify other screens, with
            // the event's position.
            if (comment is CommunityPost) {
                fragment.loadViewModel(
                    PostCommentDetailViewModel::class.java,
                    true
                ).increaseReplyCount()

                EventBus.post(
                    PostCommentCountBusEvent(
                        comment.boardId(),
                        comment.postId(),
                        position = position,
                    )
                )
            }
        }
    }
}
