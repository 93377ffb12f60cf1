/*
 * Loads one user's post replies page by page and keeps them all in one growing list, which it
 * publishes with the latest total count. It also votes on a reply: the new vote goes out on the
 * event bus at once and is rolled back if the call fails. The cursor, the noMore flag and the list
 * are shared across fetchReplies calls, so call reset before starting again from the first page.
 */
package pdb.app.user.activity.replies

import androidx.lifecycle.launch
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import pdb.app.base.ui.PagingState
import pdb.app.profilebase.post.BasePostCommentViewModel
import pdb.app.repo.post.UAPostReply
import pdb.app.network.Result
import pdb.app.repo.common.VoteType
import unnamed.AppLogger
import unnamed.EventBusPoster
import unnamed.VoteEvent
import unnamed.LoadState
import unnamed.ResultState
import unnamed.isError
import unnamed.loadStateOrEmpty
import unnamed.toLoadStatus

private const val TAG = "PostRepliesOfUserViewModel"

class PostRepliesOfUserViewModel : BasePostCommentViewModel() {
    /**
     * A null cursor asks for the first page; after each successful page it holds that page's next
     * cursor.
     */
    private var cursor: String? = null
    private var noMore = false
    private val comments = arrayListOf<UAPostReply>()

    private val uiState = MutableStateFlow(ResultState<List<UAPostReply>>())
    val uiStateFlow: StateFlow<ResultState<List<UAPostReply>>> = uiState

    private val totalCountState = MutableStateFlow(0)
    val totalCountFlow: StateFlow<Int> = totalCountState

    fun fetchReplies(userId: String): Flow<PagingState> {
        return flow {
            // Once the last page is reached, every later call emits NO_MORE without a network call
            // until reset.
            if (noMore) {
                emit(PagingState(items = null, loadState = LoadState.NO_MORE))
                return@flow
            }
            emit(PagingState(loadState = LoadState.LOADING))
            val data =
                postService.postRepliesOfUser(userId = userId, nextCursor = cursor)
            // On error, cursor and noMore stay as they were, so the next call asks for the same
            // page again.
            if (data.error.isError(showToast = false)) {
                emit(PagingState(items = null, loadState = LoadState.ERROR))
                return@flow
            }
            noMore = data.data.isNoMore()
            cursor = data.data.cursor.nextCursor
            // A null page counts as empty, but cursor and noMore were already moved forward above.
            val replies = data.data.postComments ?: emptyList()
            comments.addAll(replies)
            uiState.value =
                ResultState(
                    result = comments.toList(),
                    state = comments.loadStateOrEmpty(LoadState.SUCCESS)
                )
            // A total of 0 keeps the old count, so a page reporting 0 after one reporting 12 still
            // shows 12.
            if (data.data.total > 0) {
                totalCountState.value = data.data.total
            }
            // items holds only this page, while uiStateFlow holds every reply loaded so far.
            emit(PagingState(items = replies, loadState = data.toLoadStatus(comments)))

        }.catch { cause ->
            AppLogger.e(TAG, cause)
            // catch only sees exceptions from inside the flow, such as a throwing service call,
            // and turns them into an ERROR state.
            emit(PagingState(items = null, loadState = LoadState.ERROR))
        }
    }

    /** Votes [voteType] on reply [replyId] of post [postId] at row [position]; the row shows it at once and goes back when the call fails. */
    fun vote(boardId: String, postId: String, replyId: String, position: Int, voteType: VoteType) =
        sendVote(postId, replyId, position, voteType, VoteType.Unlike) { postService.voteReply(boardId, postId, replyId, voteType) }

    /** Takes back the [voteType] vote on reply [replyId]; the row shows no vote at once and the vote again when the call fails. */
    fun cancelVote(boardId: String, postId: String, replyId: String, position: Int, voteType: VoteType) =
        sendVote(postId, replyId, position, VoteType.Unlike, voteType) { postService.cancelVoteReply(boardId, postId, replyId, voteType) }

    /**
     * shown is posted first and previous only on failure; for example, vote(Like) shows Like and
     * posts Unlike if the call fails.
     */
    private fun sendVote(postId: String, replyId: String, position: Int, shown: VoteType, previous: VoteType, call: suspend () -> Result<*>) {
        launch {
            EventBusPoster.post(VoteEvent(voteId = replyId, voteType = shown, position = position, postId = postId))
            val failed = try {
                call().error.isError(showToast = false)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                AppLogger.e(TAG, e)
                true
            }
            if (failed) EventBusPoster.post(VoteEvent(voteId = replyId, voteType = previous, position = position, postId = postId))
        }
    }

    /**
     * uiStateFlow and totalCountFlow keep their last values until the next successful fetch.
     */
    fun reset() {
        comments.clear()
        cursor = null
        noMore = false
    }
}
