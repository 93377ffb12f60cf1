/*
 * Sends an unlike vote for a post or one of its replies and keeps listeners in step through
 * VoteEvents on the event bus. An unlike event is posted first, and the request then goes through
 * the view model's postService. A second event afterwards either restores a previous like or
 * repeats unlike. Thrown failures are logged, and when the previous vote was a like they are also
 * undone and reported.
 */
package pdb.app.profilebase.post

import pdb.app.network.Result
import pdb.app.repo.common.VoteType
import unnamed.EventBusPoster
import unnamed.Logger3
import unnamed.VoteEvent
import unnamed.isRecoverable
import unnamed.reportError

private const val TAG = "VotePostCoroutine"

/**
 * position and postId pass unchanged into every event, so listeners can locate the affected item.
 */
internal suspend fun BasePostCommentViewModel.votePostCoroutine(
    replyId: String?,
    postId: String,
    position: Int,
    boardId: String,
    currentVoteType: VoteType
) {
    try {
        // Show the new vote state before the request completes
        EventBusPoster.post(
            VoteEvent(
                voteId = replyId ?: postId,
                voteType = VoteType.unlike, position = position, postId = postId
            )
        )
        // A null or empty replyId votes on the post itself; otherwise the reply is voted. The
        // voteId in each event uses ?:, so it falls back to postId only when replyId is null.
        val result: Result<*> = if (replyId.isNullOrEmpty()) {
            postService.votePost(boardId, postId, VoteType.unlike)
        } else {
            postService.voteReply(
                boardId, postId, replyId,
                VoteType.unlike
            )
        }
        // Example: a prior like combined with a recoverable error posts like again, undoing the
        // optimistic unlike. Any other outcome, including success, posts unlike again.
        if (currentVoteType == VoteType.like && result.error.isRecoverable()) {
            // Restore the previous vote state
            EventBusPoster.post(
                VoteEvent(
                    voteId = replyId ?: postId,
                    voteType = currentVoteType, position = position, postId = postId
                )
            )
        } else {
            EventBusPoster.post(
                VoteEvent(
                    voteId = replyId ?: postId,
                    voteType = VoteType.unlike, position = position, postId = postId
                )
            )
        }
    } catch (error: Throwable) {
        Logger3.logError(TAG, error)
        // When the previous vote was not a like, the optimistic unlike stays and nothing is
        // reported.
        if (currentVoteType == VoteType.like) {
            EventBusPoster.post(
                VoteEvent(
                    voteId = replyId ?: postId,
                    voteType = currentVoteType, position = position, postId = postId
                )
            )
            reportError(error)
        }
    }
}
