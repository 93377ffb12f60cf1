/*
 * Handles the result of submitting a comment. It refreshes the fragment; when a comment came back,
 * it bumps the reply count, closes the comment sheet, places the comment in the list and, for a
 * CommunityPost, posts a count bus event.
 */
package pdb.app.profilebase.post

import pdb.app.common.track.Track
import pdb.app.repo.community.CommunityPost
import unnamed.Comment
import unnamed.CreateCommentEvent
import unnamed.EventBusPoster
import unnamed.PostCommentCountBusEvent

class CommentSubmitCoroutine(
    private val fragment: PostCommentDetailFragment,
) {
    operator fun invoke(event: CreateCommentEvent) {
        val sendInfo = event.sendInfo
        val position = event.position
        val comment = event.iComment
        fragment.refreshData()
        // A null comment leaves nothing to insert, so the sheet closes at once and no count change
        // or event follows.
        if (comment == null) {
            fragment.commentSheet?.dismissSheetNow()
            return
        }
        fragment.viewModel.increaseReplyCount()
        fragment.commentSheet?.dismissSafely()
        // A negative position means a top-level comment, which is put first in the list. Otherwise
        // the comment is attached to the comment at that row, and the row is redrawn.
        if (position < 0) {
            fragment.commentsAdapter.prependItems(listOf(comment as Comment))
            fragment.scrollToFirstCommentSafe()
            (comment as? CommunityPost)?.let { post ->
                Track.communityReply(
                    post.boardId(),
                    post.boardName() ?: "",
                    !post.postImages().isNullOrEmpty(),
                    post.content().length
                )
            }
        } else {
            (fragment.commentsAdapter.getItem(position) as? Comment)?.preAppendComment(comment as Comment)
            fragment.commentsAdapter.notifyItemChanged(position)
        }
        (comment as? CommunityPost)?.let { post ->
            EventBusPoster.post(
                PostCommentCountBusEvent(
                    post.boardId(), post.postId(), position = position
                )
            )
        }
    }


}
