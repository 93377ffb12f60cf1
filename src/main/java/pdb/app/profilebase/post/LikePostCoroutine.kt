package pdb.app.profilebase.post

import unnamed.Logger3
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import pdb.app.repo.common.VoteType
import unnamed.AppLogger
import unnamed.EventBusPoster
import unnamed.VoteEvent
import unnamed.isRecoverable

/**
 * Votes [voteType] on post [postId] of board [boardId] (a like, or taking it back). The new vote
 * shows at once; when the request fails, the previous vote is shown again. [opUid] is the post's
 * author and [position] its row.
 */
class LikePostCoroutine(
    private val voteType: VoteType,
    private val opUid: String?,
    private val postId: String,
    private val position: Int,
    private val viewModel: BasePostCommentViewModel,
    private val boardId: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val undoing = voteType == VoteType.Unlike
        EventBusPoster.post(VoteEvent(voteId = postId, voteType = voteType, position = position, postId = postId))
        val failed = try {
            val result = if (undoing) {
                viewModel.postService.cancelVotePost(boardId, postId, VoteType.Like)
            } else {
                viewModel.postService.votePost(boardId, postId, voteType)
            }
            result.error.isRecoverable()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Logger3.error("LikePost", e)
            true
        }
        if (failed) {
            val previous = if (undoing) VoteType.Like else VoteType.Unlike
            EventBusPoster.post(VoteEvent(voteId = postId, voteType = previous, position = position, postId = postId))
        }
    }
}
