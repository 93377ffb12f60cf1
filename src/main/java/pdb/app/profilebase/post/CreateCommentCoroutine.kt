package pdb.app.profilebase.post

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import pdb.app.repo.audios.AudioInfo
import pdb.app.repo.post.PostReplyReqBody
import unnamed.Logger3
import unnamed.CreateCommentEvent
import unnamed.EventBusPoster
import unnamed.SendResult
import unnamed.hasError

/**
 * Posts a reply to a post (or to one of its replies) with its images and audios, then tells the
 * screens through a [CreateCommentEvent]: with the created reply, or without one when it failed.
 * [position] is the row replied to, -1 for a reply to the post.
 */
class CreateCommentCoroutine(
    private val sendResult: SendResult,
    private val viewModel: BasePostCommentViewModel,
    private val position: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val info = sendResult.sendInfo
        val body = PostReplyReqBody(
            replyToCommentID = info.replyId ?: info.parentId,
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
            Logger3.error("CreateComment", e)
            null
        }
        EventBusPoster.post(CreateCommentEvent(info, position, reply))
    }
}
