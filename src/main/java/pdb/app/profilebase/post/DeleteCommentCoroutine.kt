package pdb.app.profilebase.post

import unnamed.Logger3
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import pdb.app.repo.community.CommunityPost
import unnamed.AppLogger
import unnamed.Comment
import unnamed.DeleteCommentBusEvent
import unnamed.EventBusPoster
import unnamed.PostRemovedEvent
import unnamed.hasError

/**
 * Deletes [comment]: the post itself when its id is the post's, else the reply. The screens hear
 * of it (and drop the row and its count) through a [DeleteCommentBusEvent] ([position] is the
 * reply's row, -1 for the post); the
 * feeds that list a deleted post (board, home, the user's posts) through a [PostRemovedEvent].
 */
class DeleteCommentCoroutine(
    private val comment: Comment?,
    private val viewModel: BasePostCommentViewModel,
    private val position: Int?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val post = comment as? CommunityPost ?: return
        val boardId = post.boardId()
        val postId = post.postId()
        val isPost = post.id() == postId
        try {
            val result = if (isPost) {
                viewModel.postService.deletePost(boardId, postId)
            } else {
                viewModel.postService.deleteReply(boardId, postId, post.id())
            }
            if (result.error.hasError()) return
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Logger3.error("DeleteComment", e)
            return
        }
        if (isPost) EventBusPoster.post(PostRemovedEvent(postId, position ?: -1, boardId))
        EventBusPoster.post(
            DeleteCommentBusEvent(
                boardId = boardId,
                postId = postId,
                commentId = if (isPost) null else post.id(),
                position = if (isPost) -1 else position ?: -1,
            )
        )
    }
}
