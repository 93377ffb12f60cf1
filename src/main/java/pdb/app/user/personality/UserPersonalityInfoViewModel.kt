package pdb.app.user.personality

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import pdb.app.base.ui.PagingState2
import pdb.app.network.ResultCursor
import pdb.app.profilebase.comment.BaseCommentViewModel
import pdb.app.repo.analysis.AnalysisDetailData
import pdb.app.repo.analysis.AnalysisReplyDetailData
import pdb.app.repo.profile.Profile
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import unnamed.ApiProvider
import unnamed.AppLogger
import unnamed.LoadState2
import unnamed.ResultItem
import unnamed.hasError
import unnamed.sortKeyOf
import unnamed.toLoadState

private const val TAG = "UserPersonalityInfoViewModel"

/**
 * A user's personality activity, shared by the pages of UserPersonalityInfoFragment: the analyses
 * they wrote (op), their replies to analyses and the profiles they typed, each paged by cursor.
 */
class UserPersonalityInfoViewModel : BaseCommentViewModel() {

    private interface Api {
        @GET("/api/v2/users/{userId}/analyses")
        suspend fun analyses(@Path("userId") userId: String, @Query("sort") sort: String, @Query("nextCursor") nextCursor: String?): ResultCursor<List<AnalysisDetailData>>

        @GET("/api/v2/users/{userId}/analyses/replies")
        suspend fun replies(@Path("userId") userId: String, @Query("sort") sort: String, @Query("nextCursor") nextCursor: String?): ResultCursor<List<AnalysisReplyDetailData>>

        @GET("/api/v2/users/{userId}/typings")
        suspend fun typings(@Path("userId") userId: String, @Query("nextCursor") nextCursor: String?): ResultCursor<List<Profile>>
    }

    private val api by lazy { ApiProvider.retrofit.create(Api::class.java) }

    /** One cursor-paged list: the rows loaded so far, their total and the sort the next page is asked in. */
    private class Pages<T>(var sort: String) {
        var cursor: String? = null
        var noMore = false
        val items = ArrayList<T>()
        val state = MutableStateFlow<List<T>>(emptyList())
        val total = MutableStateFlow<Int?>(null)

        fun reset(sort: String = this.sort) {
            this.sort = sort
            cursor = null
            noMore = false
            items.clear()
        }

        fun load(fetch: suspend (sort: String, cursor: String?) -> ResultCursor<List<T>>): Flow<PagingState2> = flow {
            if (noMore) {
                emit(PagingState2(null, LoadState2.NO_MORE))
                return@flow
            }
            emit(PagingState2(null, LoadState2.LOADING))
            val first = cursor == null
            val result = fetch(sort, cursor)
            if (result.error.hasError(showToast = false)) {
                emit(PagingState2(null, LoadState2.ERROR))
                return@flow
            }
            val page = result.data.result.orEmpty()
            // A first page replaces what an earlier sort had loaded.
            if (first) items.clear()
            items += page
            state.value = items.toList()
            result.data.total?.let { total.value = it }
            cursor = result.data.cursor.nextCursor
            noMore = result.data.cursor.isNoMore
            emit(PagingState2(page, result.toLoadState(items), reset = first))
        }.catch { e ->
            AppLogger.error(TAG, e)
            emit(PagingState2(null, LoadState2.ERROR))
        }
    }

    private val op = Pages<AnalysisDetailData>(sortKeyOf(1))
    private val replies = Pages<AnalysisReplyDetailData>(sortKeyOf(1))
    private val typing = Pages<Profile>(sortKeyOf(1))

    fun loadOp(userId: String): Flow<PagingState2> = op.load { sort, cursor -> api.analyses(userId, sort, cursor) }

    fun opFlow(): StateFlow<List<ResultItem>> = op.state

    fun opTotalFlow(): Flow<Int> = op.total.filterNotNull()

    /** The next op load starts from the first page in [sort]. */
    fun setOpFilter(sort: String) = op.reset(sort)

    fun loadReplies(userId: String): Flow<PagingState2> = replies.load { sort, cursor -> api.replies(userId, sort, cursor) }

    fun replyFlow(): StateFlow<List<ResultItem>> = replies.state

    fun setReplyFilter(sort: String) = replies.reset(sort)

    fun loadTyping(userId: String): Flow<PagingState2> = typing.load { _, cursor -> api.typings(userId, cursor) }

    fun typingFlow(): StateFlow<List<Profile>> = typing.state

    fun typingTotalFlow(): Flow<Int> = typing.total.filterNotNull()

    fun reloadTyping() = typing.reset()
}
