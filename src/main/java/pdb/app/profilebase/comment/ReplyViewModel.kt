/*
 * Sends a reply to a post and reports its progress to observers through a StateFlow of UiState.
 * Each sendReply call launches a coroutine on the view model's scope that sets LOADING, calls
 * PostService.createReply, and then sets either SUCCESS (carrying a CreateCommentEvent) or ERROR.
 * An error field in the response and a thrown exception both lead to ERROR. Every update replaces
 * the whole state, so a createEvent from an earlier send does not survive the next LOADING.
 */
package pdb.app.profilebase.comment

import androidx.lifecycle.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import pdb.app.base.ui.BaseViewModel
import pdb.app.network.ServiceFactory
import pdb.app.repo.post.PostReplyReqBody
import unnamed.AppLogger
import unnamed.CreateCommentEvent
import unnamed.EventBus
import unnamed.LoadState
import unnamed.PostCommentCountBusEvent
import unnamed.PostService
import unnamed.SendResult
import unnamed.hasError
import unnamed.reportError

private const val TAG = "ReplyViewModel"

class ReplyViewModel : BaseViewModel() {
    data class UiState(
        val createEvent: CreateCommentEvent? = null,
        val state: LoadState = LoadState.NONE
    )

    private val api by lazy { ServiceFactory.retrofit().create(PostService::class.java) }

    private val mutableState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = mutableState
    private fun emitUpdate(transform: UiState.() -> UiState) {
        // Builds the next state from the current one; every caller here ignores the receiver and
        // returns a fresh UiState, so any field it leaves out goes back to its default.
        mutableState.value = transform(uiState.value)
    }

    /**
     * The position is passed unchanged into the CreateCommentEvent; the default of -1 flows
     * through as is.
     */
    fun sendReply(sendResult: SendResult, position: Int = -1) {
        launch {
            emitUpdate { UiState(state = LoadState.LOADING) }
            val sendInfo = sendResult.sendInfo
            try {
                // A missing replyId is sent as "0". A null content makes requireNotNull throw
                // before any request is made, and the catch below turns that into ERROR.
                val result = api.createReply(
                    sendInfo.fromId,
                    sendInfo.resourceId,
                    PostReplyReqBody(
                        replyToCommentID = sendInfo.replyId ?: "0",
                        comment = requireNotNull(sendInfo.content),
                        images = sendResult.images,
                    )
                )
                if (result.error.hasError()) {
                    emitUpdate { UiState(state = LoadState.ERROR) }
                } else {
                    emitUpdate {
                        UiState(
                            state = LoadState.SUCCESS,
                            createEvent = CreateCommentEvent(sendInfo, position, result.data.postReply)
                        )
                    }
                    // Posted only after the SUCCESS state is set, and only when the response has
                    // no error, so count listeners never hear about failed sends.
                    EventBus.post(PostCommentCountBusEvent(
                            boardId = sendInfo.fromId,
                            postId = sendInfo.resourceId
                        )
                    )
                }
            } catch (e: Throwable) {
                // Any Throwable from the request or from building the body is reported, turned
                // into ERROR, and logged, in that order.
                e.reportError()
                emitUpdate { UiState(state = LoadState.ERROR) }
                AppLogger.error(TAG, e)
            }
        }
    }
}
