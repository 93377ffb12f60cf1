package pdb.app.profilebase.post

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import pdb.app.repo.audios.AudioInfo
import pdb.app.repo.post.PostReplyReqBody
import unnamed.Logger3
import unnamed.Comment
import unnamed.CreateCommentEvent
import unnamed.EditReplyState
import unnamed.EventBusPoster
import unnamed.LoadState
import unnamed.SendResult
import unnamed.hasError

/**
 * Replies to [comment] (a reply of a post) from the reply detail screen. The shared view model
 * first sees the comment as LOADING, then SUCCESS or ERROR, so both the post screen and the reply
 * screen update the row at [position]; the created reply goes out as a [CreateCommentEvent].
 */
class SendReplyCoroutine(
    private val comment: Comment,
    private val sendResult: SendResult,
    private val viewModel: BasePostCommentViewModel,
    private val shareViewModel: SharePostCommentViewModel,
    private val position: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val info = sendResult.sendInfo
        shareViewModel.updateState(EditReplyState(comment, position, LoadState.LOADING))
        val body = PostReplyReqBody(
            replyToCommentID = comment.id(),
            comment = info.content.orEmpty(),
            images = sendResult.images,
            audios = info.audioMetadata?.mapNotNull { (it as? AudioInfo)?.metadata },
        )
        val reply = try {
            val result = viewModel.postService.createReply(info.fromId, info.resourceId, body)
            if (result.error.hasError()) null else result.data?.postReply
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Logger3.error("SendReply", e)
            null
        }
        if (reply != null) viewModel.increaseReplyCount()
        shareViewModel.updateState(
            EditReplyState(comment, position, if (reply != null) LoadState.SUCCESS else LoadState.ERROR)
        )
        EventBusPoster.post(CreateCommentEvent(info, position, reply))
    }
}
