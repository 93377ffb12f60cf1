package pdb.app.profilebase.post

import androidx.lifecycle.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

import pdb.app.common.UserViewModel
import pdb.app.repo.audios.AudioInfo
import pdb.app.repo.post.PostReplyReqBody

import unnamed.ApiProvider
import unnamed.Comment
import unnamed.EditReplyState
import unnamed.LoadState
import unnamed.PostService
import unnamed.ReplyRequest
import unnamed.UpdatePostBusEvent
import pdb.app.repo.community.CommunityPost
import unnamed.hasError

class SharePostCommentViewModel : UserViewModel() {

    /**
     * Null until the first update; equal states are conflated and not re-emitted.
     */
    private val stateFlow = MutableStateFlow<EditReplyState?>(null)
    val state: StateFlow<EditReplyState?> = stateFlow

    fun updateState(state: EditReplyState) {
        this.stateFlow.value = state
    }

    private val hiddenFlow = MutableSharedFlow<String>(extraBufferCapacity = 8)

    /** Ids of comments hidden from the screens that show them. */
    val hiddenCommentId: SharedFlow<String> = hiddenFlow

    /**
     * Saves the edit of reply [comment] that the input sheet returned: the state goes LOADING, then
     * SUCCESS with the saved reply, or ERROR, for the row at [position] (-1 for a screen's header).
     */
    fun onEditSelected(comment: Comment, request: ReplyRequest, position: Int) {
        launch {
            updateState(EditReplyState(comment, position, LoadState.LOADING))
            val info = request.sendInfo
            val body = PostReplyReqBody(
                comment.referId(),
                info.content.orEmpty(),
                request.images,
                info.audioMetadata?.mapNotNull { (it as? AudioInfo)?.metadata },
            )
            val result = ApiProvider.create(PostService::class.java)
                .updateReply(info.fromId, info.resourceId, comment.id(), body)
            val reply = if (result.error.hasError()) null else result.data?.postReply
            // The reply on screen takes the saved text, images and audio in place, so its row shows them when drawn again.
            reply?.let { (comment as? CommunityPost)?.updateTitleContent(UpdatePostBusEvent(info.fromId, info.resourceId, it.content(), null, it.postImages(), it.audios(), it.functionList())) }
            updateState(EditReplyState(reply ?: comment, position, if (reply != null) LoadState.SUCCESS else LoadState.ERROR))
        }.invokeOnCompletion {
            if (it != null) updateState(EditReplyState(comment, position, LoadState.ERROR))
        }
    }
}
