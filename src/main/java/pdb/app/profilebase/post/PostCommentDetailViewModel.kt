/*
 * Loads one post, its pages of replies and its award summary for a detail screen, and exposes them
 * as state flows. `loadComments` is the entry point. Without a board id it first finds the board
 * through `resolveBoard`, which calls it back. With a board id it shows any matching cached
 * `communityPost` at once, replaces it with the fetched post, subscribes to the event bus and may
 * open an award dialog. `postFlow` pages replies using the cursor, noMore and sort fields, and it
 * needs `loadComments` to have stored boardId and postId first.
 */
package pdb.app.profilebase.post

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showErrorMessage
import pdb.app.base.ui.PagingState
import pdb.app.repo.community.CommunityPost
import pdb.app.repo.post.PostReply
import pdb.app.wording.R
import unnamed.ApiProvider
import unnamed.AppLogger
import unnamed.AwardApi
import unnamed.AwardDialog
import unnamed.AwardEvent
import unnamed.GroupType
import unnamed.AwardSummaryState
import pdb.app.repo.board.Board
import unnamed.Comment
import unnamed.EventBus
import unnamed.LoadState
import unnamed.ResultState
import unnamed.CollectionSaved
import unnamed.ShareApi
import unnamed.VoteEvent
import unnamed.appContext
import unnamed.checkError
import unnamed.currentActivity
import unnamed.getAwardSourceSummary
import unnamed.hasError
import unnamed.logError
import unnamed.reportError
import unnamed.resolveLoadState
import unnamed.success

private const val TAG = "PostCommentDetailViewModel"

class PostCommentDetailViewModel : BasePostCommentViewModel() {

    companion object {
        /**
         * Lives in the companion object, so it is shared by every instance; `loadComments` uses it
         * only when its postId matches and it is a `Comment`, and `onCleared` resets it to null.
         */
        var communityPost: CommunityPost? = null

        /** The comment shown before the post has loaded: none, this screen starts empty. */
        fun emptyComment(): Comment? = null
    }

    /**
     * The result starts as null; later steps set loading or failed only while the result is still
     * null, so a post already on screen stays visible after a failed reload.
     */
    private val _postState = MutableStateFlow(ResultState<Comment>(null))
    val postState: StateFlow<ResultState<Comment>> = _postState
    private val _currentComment = MutableStateFlow<Comment?>(null)
    val currentComment: StateFlow<Comment?> = _currentComment
    private val _awardSummary = MutableStateFlow(AwardSummaryState())
    val awardSummary: StateFlow<AwardSummaryState> = _awardSummary

    private var postId: String? = null
    var boardId: String? = null
        private set
    /**
     * Paging state read and advanced by `postFlow`; a null cursor means the next collection loads
     * the first page, and `setSort` resets both fields.
     */
    private var cursor: String? = null
    private var noMore: Boolean = false
    private var post: Comment? = null
    var board: Board? = null
        private set
    private var job: Job? = null
    /**
     * Fetched once for the default sort and kept, so later pages can filter it out by id.
     */
    private var pinnedReply: PostReply? = null
    var sort = "default"
        private set


    fun loadComments(boardId: String?, postId: String, awardId: String? = null) {
        fetchAwardSummary(postId)
        // postId and boardId stay unset until `resolveBoard` calls back with the board, so
        // `postFlow` emits NO_MORE in the meantime.
        if (boardId.isNullOrEmpty()) {
            resolveBoard(postId)
            return
        }
        this.postId = postId
        this.boardId = boardId
        launch {
            try {
                if (_postState.value.result == null) {
                    _postState.value = ResultState.loading()
                }
                val cp = communityPost
                // The cached post is only a quick first display; the network fetch below still
                // runs and overwrites it.
                if (cp?.postId() == postId && cp is Comment) {
                    _postState.value = ResultState.success(cp)
                    replyCountFlow.value = cp.commentCount()
                    post = cp
                    board = cp.board()
                }
                val result = postService.getPost(boardId, postId)
                if (result.error.hasError()) {
                    // On error a cached post that is already shown is kept instead of being
                    // replaced by a failure.
                    if (_postState.value.result == null) {
                        _postState.value = ResultState.failed()
                    }
                    return@launch
                }
                replyCountFlow.value = result.data.post?.replyCount ?: 0
                post = result.data.post
                board = result.data.post?.board
                _postState.value = ResultState(result.data.post, LoadState.SUCCESS)
            } catch (e: Throwable) {
                e.logError()
                if (_postState.value.result == null) {
                    _postState.value = ResultState.failed()
                }
                AppLogger.e(TAG, e)
            }
        }
        // Cancels the previous observer so that repeated calls to `loadComments` do not stack
        // event subscriptions.
        job?.cancel()
        job = launch {
            // keep the shown post in sync with votes, saves and awards made elsewhere
            EventBus.observe { event ->
                val current = post ?: return@observe
                // Only vote events that carry a negative position and this post's id change the
                // shown vote; each match pushes the same mutated object back out as a success.
                if (event is VoteEvent && event.position < 0 && event.postId == postId) {
                    current.updateVote(event.voteType)
                    _postState.value = ResultState.success(current)
                    return@observe
                }
                if (event is CollectionSaved && event.sourceID == current.id() && event.source == GroupType.POST.text) {
                    current.updateSavedByMe(event.isSaved)
                    _postState.value = ResultState.success(current)
                    return@observe
                }
                if (event is AwardEvent) {
                    // An award aimed at this post triggers a fresh summary fetch rather than a
                    // local update.
                    if (event.targetId == current.id() && event.sourceType == GroupType.POST) {
                        fetchAwardSummary(current.id())
                    } else if (event.sourceType == GroupType.PROFILE) {
                    }
                }
            }
        }
        // When an award id is passed, the award is fetched on IO and shown in a dialog, but only
        // if the current activity is a FragmentActivity.
        if (awardId != null) {
            launch {
                val result = withContext(Dispatchers.IO) {
                    val awardApi = ApiProvider.retrofit.create(AwardApi::class.java)
                    awardApi.getAward(awardId).also { it.error.checkError(false) }
                }
                val award = result.data
                val activity = currentActivity()
                if (activity != null) {
                    (activity as? FragmentActivity)?.let { AwardDialog(it, award).show() }
                }
            }
        }
    }


    /**
     * Marks the returned reply as pinned, clears its replyTo, fills in this model's board and post
     * ids, pre-parses it and caches it in pinnedReply; it returns null when the response has no
     * reply.
     */
    private suspend fun fetchPinnedReply(postId: String): PostReply? {
        val result = withContext(Dispatchers.IO) {
            val awardApi = ApiProvider.retrofit.create(AwardApi::class.java)
            awardApi.getSourceAwardPin(GroupType.POST.text, postId, "default").also { it.error.checkError(false) }
        }
        return result.data.postReply?.copy(replyTo = null, boardId = boardId, postId = postId, isPinned = true)
            ?.also {
                it.preParse()
                pinnedReply = it
            }
    }

    /**
     * Each emitted summary replaces the whole state; a missing users list becomes empty, and an
     * error is reported, which ends the collection.
     */
    fun fetchAwardSummary(postId: String) {
        launch {
            val awardApi = ApiProvider.retrofit.create(AwardApi::class.java)
            awardApi.getAwardSourceSummary(GroupType.POST.text, postId)
                .catch { e -> e.reportError() }
                .collectLatest { summary ->
                    _awardSummary.value = AwardSummaryState(
                        summary.userCount,
                        summary.total,
                        summary.users?.map { u -> u.user } ?: emptyList(),
                    )
                }
        }
    }

    /**
     * Each collection of the returned flow loads exactly one page and emits one PagingState.
     */
    fun postFlow(): Flow<PagingState> = flow {
        if (noMore || boardId.isNullOrEmpty() || postId.isNullOrEmpty()) {
            emit(PagingState(null, LoadState.NO_MORE))
            return@flow
        }
        // The pinned reply is fetched only for the first page of the default sort; runCatching
        // lets a failure there pass without stopping the page load.
        if (sort == "default" && cursor == null && pinnedReply == null) {
            // the reply list still loads when the pinned reply can't be fetched
            runCatching { fetchPinnedReply(postId!!) }
        }
        // The non-null assertions hold because the check above has already returned when either id
        // is null or empty.
        val result = postService.getPostReplies(boardId!!, postId!!, sort, cursor)
        withContext(Dispatchers.Default) {
            // Replies are pre-parsed on the Default dispatcher, and a parse failure is ignored.
            runCatching { result.data.results?.forEach { it.preParse() } }
        }
        if (result.error.hasError()) {
            emit(PagingState(null, LoadState.ERROR))
            return@flow
        }
        val data = result.data
        // Once set, noMore stays true until `setSort` clears it, so every later collection emits
        // NO_MORE without a request.
        if (data.cursor.isNoMore) {
            noMore = true
        }
        cursor = data.cursor.nextCursor
        // Example: a page holding A, a deleted B and a copy of pinned P is filtered to [A]; with
        // the default sort the pinned reply is then inserted at the front, giving [P, A].
        val replies = data.results
            ?.filter { reply -> !reply.isDeleted() && reply.id() != pinnedReply?.id }
            ?.also { filtered ->
                for (reply in filtered) {
                    reply.boardId = boardId
                    reply.postId = postId
                    reply.replyTo = null
                }
            }
            ?.toMutableList() ?: mutableListOf()
        if (sort == "default") {
            pinnedReply?.let { replies.add(0, it) }
        }
        emit(PagingState(replies, replies.resolveLoadState(if (noMore) LoadState.NO_MORE else LoadState.SUCCESS)))
    }.let {
        // Any exception thrown while building the page is logged and turned into a single ERROR
        // state instead of failing the collector.
        it.catch { e ->
            AppLogger.e(TAG, e)
            emit(PagingState(null, LoadState.ERROR))
        }
    }


    fun resolveBoard(postId: String) {
        launch {
            try {
                _postState.value = ResultState.loading()
                val shareService = ApiProvider.retrofit.create(ShareApi::class.java)
                val result = shareService.fetchFullLinks(GroupType.POST.text, postId)
                if (result.error.hasError()) {
                    _postState.value = ResultState.failed()
                    return@launch
                }
                if (!result.data.found) {
                    AppToast.showErrorMessage(appContext().getString(R.string.common_resource_not_found))
                    _postState.value = ResultState.failed()
                    return@launch
                }
                // A found link without a board throws here; the catch below then marks the post as
                // failed.
                val board = requireNotNull(result.data.result?.board)
                loadComments(board.id, postId)
            } catch (e: Throwable) {
                _postState.value = ResultState.failed()
                AppLogger.e(TAG, e)
            }
        }
    }

    fun setCurrentComment(comment: Comment?) {
        _currentComment.value = comment
    }

    /**
     * Resets paging so the next `postFlow` collection starts again from the first page in the new
     * order; the cached pinnedReply is kept.
     */
    fun setSort(sort: String) {
        this.sort = sort
        noMore = false
        cursor = null
    }

    /**
     * Clears the shared cached post so that a later screen cannot show this screen's post.
     */
    override fun onCleared() {
        super.onCleared()
        communityPost = null
    }


}
