/*
 * Loads one user's posts page by page through postService. The cursor, the end-of-list flag, the
 * sort key and every post loaded so far are mutable state shared across calls. Each loadPosts flow
 * fetches one page, appends it, and publishes the accumulated list to postsState. Call reset
 * before loading again with a different sort.
 */
package pdb.app.user.activity.posts

import androidx.compose.runtime.internal.StabilityInferred
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import pdb.app.base.ui.PagingState
import pdb.app.profilebase.post.BasePostCommentViewModel
import pdb.app.repo.post.Post
import unnamed.AppLogger
import unnamed.LoadState
import unnamed.ResultState
import unnamed.checkError
import unnamed.sortKeyOf
import unnamed.toLoadStatus

private const val TAG = "PostsOfUserViewModel"

@StabilityInferred(parameters = 0)
class PostsOfUserViewModel : BasePostCommentViewModel() {
    /**
     * Null asks the service for the first page. Each successful page replaces it with the next
     * cursor.
     */
    private var cursor: String? = null
    val posts = ArrayList<Post>()
    private var noMore = false
    private var sort: String = sortKeyOf(1)
    private val mutablePostsState = MutableStateFlow(ResultState<List<Post>>())
    val postsState: StateFlow<ResultState<List<Post>>> = mutablePostsState
    private val mutableTotal = MutableStateFlow(0)
    val total: StateFlow<Int> = mutableTotal

    fun reset(sort: String) {
        this.posts.clear()
        this.cursor = null
        this.sort = sort
        this.noMore = false
    }

    fun loadPosts(userId: String): Flow<PagingState> {
        return flow {
            // This check comes before any request, so once a page reports no more, later flows end
            // without a network call until reset clears the flag.
            if (noMore) {
                emit(PagingState(null, LoadState.NO_MORE))
                return@flow
            }
            emit(PagingState(loadState = LoadState.LOADING))
            val result = postService.postsOfUser(userId, sort, cursor)
            if (result.error.checkError(false)) {
                emit(PagingState(null, LoadState.ERROR))
                return@flow
            }
            noMore = result.data.isNoMore()
            cursor = result.data.cursor.nextCursor
            // Posts shown on a user's page are displayed with the author hidden and the board shown
            val list = result.data.posts.map { post -> post.copy(_isBoardDetailScene = false, showQuoteBoard = true) }
            posts.addAll(list)
            // A copy of the list is published, so collectors do not see it change when later pages
            // are appended to posts.
            mutablePostsState.value = ResultState.success(posts.toList())
            // A total of zero or less leaves the previously published count in place.
            if (result.data.total > 0) {
                mutableTotal.value = result.data.total
            }
            emit(PagingState(list, result.toLoadStatus(posts)))
        }.catch { e ->
            AppLogger.error(TAG, e)
            // Exceptions thrown upstream, including by the service call, end the flow with ERROR
            // instead of reaching the collector.
            emit(PagingState(null, LoadState.ERROR))
        }
    }
}
