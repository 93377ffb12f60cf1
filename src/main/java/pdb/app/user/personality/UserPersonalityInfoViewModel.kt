/*
 * Serves three cursor-paged lists of a user's personality activity, each kept in its own
 * CursorPages that starts with the sort key from sortKeyOf(1). Each load method hands its list a
 * lambda that turns the current sort and cursor into a request against the Retrofit interface
 * below, and the list's state and total flows expose the result. The filter and reload methods
 * reset a list, so the next load starts again from the first page. The user id is passed on every
 * load rather than stored.
 */
package pdb.app.user.personality

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import pdb.app.base.ui.PagingState
import pdb.app.network.ResultCursor
import pdb.app.profilebase.comment.BaseCommentViewModel
import pdb.app.repo.analysis.AnalysisDetailData
import pdb.app.repo.analysis.AnalysisReplyDetailData
import pdb.app.repo.profile.Profile
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import unnamed.ApiProvider
import unnamed.CursorPages
import unnamed.AppLogger
import unnamed.LoadState
import unnamed.ResultItem
import unnamed.hasError
import unnamed.sortKeyOf
import unnamed.toLoadState


/**
 * A user's personality activity, shared by the pages of UserPersonalityInfoFragment: the analyses
 * they wrote (op), their replies to analyses and the profiles they typed, each paged by cursor.
 */
class UserPersonalityInfoViewModel : BaseCommentViewModel() {

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null nextCursor requests the
     * first page.
     */
    private interface Api {
        @GET("/api/v2/users/{userId}/analyses")
        suspend fun analyses(@Path("userId") userId: String, @Query("sort") sort: String, @Query("nextCursor") nextCursor: String?): ResultCursor<List<AnalysisDetailData>>

        @GET("/api/v2/users/{userId}/analyses/replies")
        suspend fun replies(@Path("userId") userId: String, @Query("sort") sort: String, @Query("nextCursor") nextCursor: String?): ResultCursor<List<AnalysisReplyDetailData>>

        @GET("/api/v2/users/{userId}/typings")
        suspend fun typings(@Path("userId") userId: String, @Query("nextCursor") nextCursor: String?): ResultCursor<List<Profile>>
    }

    /**
     * The service is created on first use, from the shared Retrofit instance.
     */
    private val api by lazy { ApiProvider.retrofit.create(Api::class.java) }

    private val op = CursorPages<AnalysisDetailData>(sortKeyOf(1))
    private val replies = CursorPages<AnalysisReplyDetailData>(sortKeyOf(1))
    private val typing = CursorPages<Profile>(sortKeyOf(1))

    fun loadOp(userId: String): Flow<PagingState> = op.load { sort, cursor -> api.analyses(userId, sort, cursor) }

    fun opFlow(): StateFlow<List<ResultItem>> = op.state

    /**
     * Totals stay null until known; only non-null values pass on.
     */
    fun opTotalFlow(): Flow<Int> = op.total.filterNotNull()

    /** The next op load starts from the first page in [sort]. */
    fun setOpFilter(sort: String) = op.reset(sort)

    fun loadReplies(userId: String): Flow<PagingState> = replies.load { sort, cursor -> api.replies(userId, sort, cursor) }

    fun replyFlow(): StateFlow<List<ResultItem>> = replies.state

    fun setReplyFilter(sort: String) = replies.reset(sort)

    /**
     * The typings endpoint takes no sort, so the sort given to the lambda is ignored.
     */
    fun loadTyping(userId: String): Flow<PagingState> = typing.load { _, cursor -> api.typings(userId, cursor) }

    fun typingFlow(): StateFlow<List<Profile>> = typing.state

    fun typingTotalFlow(): Flow<Int> = typing.total.filterNotNull()

    /**
     * Resets without a sort argument, keeping whatever the list uses by default.
     */
    fun reloadTyping() = typing.reset()
}
