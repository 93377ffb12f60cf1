package pdb.app.profilebase.post

import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import pdb.app.base.ui.PagingState
import pdb.app.repo.ai.AIFriendAPIModel
import pdb.app.repo.common.VoteType
import pdb.app.repo.post.PostReply
import unnamed.ApiProvider
import unnamed.Logger3
import unnamed.BoardApi
import unnamed.Comment
import unnamed.BoardItem
import unnamed.LoadState
import unnamed.PostService
import unnamed.ReplyRequest
import unnamed.SendResult
import unnamed.hasError
import unnamed.resolveLoadState

/**
 * The replies under one reply of a post (route "/post/reply/detail", PostCommentReplyDetailFragment):
 * the root reply shown as the header ([rootReply]), its replies paged by [loadMore], the board the
 * post lives in ([post], which decides whether audio replies are allowed and whether the user must
 * join first) and the drafts typed per target comment.
 */
class PostCommentReplyDetailViewModel : BasePostCommentViewModel() {

    private val api: PostService by lazy { ApiProvider.create(PostService::class.java) }

    /** The board of the post; null until loaded. */
    var post: BoardItem? = null
        private set

    private val _rootReply = MutableStateFlow<Comment?>(null)

    /** The reply whose replies are listed; null until loaded or when it is gone. */
    val rootReply: StateFlow<Comment?> = _rootReply

    private val _updatedComment = MutableSharedFlow<Comment>(extraBufferCapacity = 8)

    /** Comments changed on this screen (a new vote), to be redrawn. */
    val updatedComment: SharedFlow<Comment> = _updatedComment

    private val _scrollPosition = MutableStateFlow<Int?>(null)

    /** The reply row to scroll to (without the header), e.g. after a new reply was added. */
    val scrollPosition: StateFlow<Int?> = _scrollPosition

    private val drafts = HashMap<String, String>()

    private var boardId: String? = null
    private var postId: String? = null
    private var rootId: String? = null
    private var cursor: String? = null
    private var noMore = false

    /**
     * Loads the board and the root reply, and resets paging of its replies. [awardId], when given,
     * is the award the user opened the screen from; it is only kept for the shared award flow.
     */
    fun load(boardId: String, postId: String, rootId: String, awardId: String?) {
        this.boardId = boardId
        this.postId = postId
        this.rootId = rootId
        cursor = null
        noMore = false
        setIds(rootId, awardId)
        launch {
            try {
                val result = ApiProvider.create(BoardApi::class.java).getBoardInfo(boardId)
                if (!result.error.hasError(false)) {
                    post = result.data?.board
                }
            } catch (e: Throwable) {
                Logger3.error(TAG, e)
            }
        }
        launch {
            try {
                val result = api.getReplyDetail(boardId, postId, rootId)
                if (result.error.hasError()) return@launch
                val reply = result.data?.replyDetail as? Comment ?: return@launch
                replyCountFlow.value = reply.commentCount()
                _rootReply.value = reply
            } catch (e: Throwable) {
                Logger3.error(TAG, e)
            }
        }
    }

    /**
     * Next page of replies under the root reply; NO_MORE once the server says so or before [load].
     * Errors end the page as ERROR and keep the cursor, so the page can be asked for again.
     */
    fun loadMore(): Flow<PagingState> = flow {
        val board = boardId
        val post = postId
        val root = rootId
        if (noMore || board == null || post == null || root == null) {
            emit(PagingState(null, LoadState.NO_MORE))
            return@flow
        }
        val result = api.getPostRepliesOfReply(board, post, root, "default", cursor)
        if (result.error.hasError(false)) {
            emit(PagingState(null, LoadState.ERROR))
            return@flow
        }
        val data = result.data
        if (data == null) {
            emit(PagingState(null, LoadState.ERROR))
            return@flow
        }
        if (data.cursor.isNoMore) noMore = true
        cursor = data.cursor.nextCursor
        val replies: List<PostReply> = data.results.orEmpty().filter { !it.isDeleted }.onEach {
            it.boardId = board
            it.postId = post
        }
        emit(PagingState(replies, replies.resolveLoadState(if (noMore) LoadState.NO_MORE else LoadState.SUCCESS)))
    }.catch { e ->
        Logger3.error(TAG, e)
        emit(PagingState(null, LoadState.ERROR))
    }

    /** The draft typed for [commentId], if any. */
    fun draftFor(commentId: String): String? = drafts[commentId]

    /** Keeps what was typed for [commentId]; an empty text drops the draft. */
    fun saveDraft(commentId: String, payload: Any?) {
        val text = when (payload) {
            is CharSequence -> payload.toString()
            is unnamed.SubmitPayload -> payload.text
            else -> null
        }
        if (text.isNullOrEmpty()) drafts.remove(commentId) else drafts[commentId] = text
    }

    /** Sends what the input sheet returned as a reply; the draft of its target is dropped. */
    fun handleSendResult(request: ReplyRequest) {
        request.sendInfo.replyId?.let { drafts.remove(it) }
        createComment(SendResult(request.sendInfo, request.images))
    }

    /**
     * The more menu of [comment]: block is offered only when [isBlockUserVisible]; [opUid] is the
     * post's author and [aiFriend] disbands an AI friend's replies. [isLockedAvailable] is taken as
     * the reply rows pass it; the menu has no locked entry.
     */
    fun showCommentMenu(
        fragmentManager: FragmentManager,
        comment: Comment,
        moreView: View,
        position: Int,
        post: BoardItem? = this.post,
        isBlockUserVisible: Boolean = true,
        opUid: String? = null,
        aiFriend: AIFriendAPIModel? = null,
        isLockedAvailable: Boolean = false,
    ) {
        moreAction(
            fragmentManager,
            comment,
            moreView,
            position,
            board = post,
            ignoreBlock = !isBlockUserVisible,
            opUID = opUid,
            aiFriendAPIModel = aiFriend,
        )
    }

    /** Up- or down-votes reply [replyId] ([position] is its row, -1 for the header). */
    fun vote(boardId: String, postId: String, replyId: String, position: Int, voteType: VoteType = VoteType.UP) {
        launch {
            try {
                val result = api.voteReply(boardId, postId, replyId, voteType)
                if (result.error.hasError()) return@launch
                refreshReply(replyId, position)
            } catch (e: Throwable) {
                Logger3.error(TAG, e)
            }
        }
    }

    /** Takes back the user's [voteType] vote on reply [replyId]. */
    fun cancelVote(boardId: String, postId: String, replyId: String, position: Int, voteType: VoteType) {
        launch {
            try {
                val result = api.cancelVoteReply(boardId, postId, replyId, voteType)
                if (result.error.hasError()) return@launch
                refreshReply(replyId, position)
            } catch (e: Throwable) {
                Logger3.error(TAG, e)
            }
        }
    }

    /** Loads reply [replyId] again after a change and hands it to the screen. */
    private suspend fun refreshReply(replyId: String, position: Int) {
        val board = boardId ?: return
        val post = postId ?: return
        val result = api.getReplyDetail(board, post, replyId)
        if (result.error.hasError(false)) return
        val reply = result.data?.replyDetail as? Comment ?: return
        if (replyId == rootId) _rootReply.value = reply
        _updatedComment.tryEmit(reply)
        if (position >= 0) _scrollPosition.value = null
    }

    companion object {
        private const val TAG = "PostReplyDetail"
    }
}
