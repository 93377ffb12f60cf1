/*
 * Builds a board's post feed as a Flow of PagingState pages, with an award-pinned post kept at the
 * top of the accumulated list. fetchFirstPage loads the pinned post on its own coroutine and puts
 * it at the front of the shared feeds list. buildFeedFlow pages through repo.submitBoardForm by
 * nextCursor: it emits a cached first page before requesting, may fill ad slots through the pager,
 * and copies the accumulated list into feedState. resetFilters clears the cursor, list, pager and
 * end flag so the next collection starts again from the first page.
 */
package pdb.app.profilebase.board

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import pdb.app.base.common.Cache
import pdb.app.base.ui.PagingState
import pdb.app.profilebase.post.BasePostCommentViewModel
import pdb.app.repo.community.CommunityPost
import pdb.app.repo.community.SortedFeedsData
import pdb.app.repo.post.Post
import unnamed.AdFiller
import unnamed.AdPolicy
import unnamed.ApiProvider
import unnamed.AwardApi
import unnamed.BoardRepository
import unnamed.FeedSort
import unnamed.GroupType
import unnamed.LoadState
import unnamed.Logger3
import unnamed.isError
import unnamed.loadStateOrEmpty
import unnamed.defaultAdSlots

private const val TAG = "BaseBoardViewModel"

abstract class BaseBoardViewModel(
    private val fillAds: Boolean = false
) : BasePostCommentViewModel() {

    val repo = BoardRepository()

    var boardId = ""
        private set
    private var noMore = false
    /**
     * Changed only by resetFilters; the sort argument of loadBoard goes to the pin request and
     * does not update this field.
     */
    private var sort: String = FeedSort.key(1)
    /**
     * Null means the next collection requests the first page; it is set from each response cursor.
     */
    private var nextCursor: String? = null
    private var range = "all"
    var currentPost: Post? = null
        private set

    /**
     * Holds the pinned post, fetched pages and ad entries, which is why the element type is Any.
     */
    private val feeds = ArrayList<Any>()
    private val mutableFeedState = MutableStateFlow(PagingState())
    val feedState: StateFlow<PagingState> = mutableFeedState

    /**
     * Inserts ad entries into page lists when fillAds is true; each collection enables or disables
     * it from lazyFlag.
     */
    private val pager = AdFiller(10, 3, defaultAdSlots())

    /**
     * Lazy, so AdPolicy is queried only once, on the first collection of the feed flow.
     */
    private val lazyFlag = lazy { !AdPolicy.isAdFree() }

    fun observeLifecycle(context: Context, lifecycle: Lifecycle) {
    }

    private fun isLazyFlagSet() = lazyFlag.value

    fun loadBoard(boardId: String, sort: String) {
        this.boardId = boardId
        fetchFirstPage(boardId, sort)
    }

    fun fetchFirstPage(boardId: String, sort: String) {
        launch {
            val result = withContext(Dispatchers.IO) {
                ApiProvider.get().create(AwardApi::class.java).getSourceAwardPin(
                    GroupType.BOARD.text, boardId, sort
                ).also { it.error.isError(false) }
            }
            // Without a pinned post nothing changes; the copy is marked as pinned and as an award
            // pin.
            val post = result.data.post?.copy(isPinned = true, isAwardPin = true) ?: return@launch
            currentPost = post
            currentPost?.hotReplies?.forEach { it.preParse() }
            if (this@BaseBoardViewModel.sort in listOf(FeedSort.key(1), FeedSort.altKey(1), FeedSort.altKey(4))) {
                // If the list already starts with this post, it is dropped first so the pin
                // appears only once.
                if ((feeds.firstOrNull() as? CommunityPost)?.id() == currentPost?.id()) {
                    feeds.removeFirst()
                }
                feeds.add(0, currentPost!!)
                mutableFeedState.value = PagingState(feeds.toList())
            }
        }
    }

    private fun addFeeds(other: List<Any>) {
        // Skips the page's first item when it has the same id as the list's first item. Example:
        // feeds [P] plus page [P, A, B] gives [P, A, B].
        if (other.isNotEmpty() && (feeds.firstOrNull() as? CommunityPost)?.id() == (other.firstOrNull() as? CommunityPost)?.id()) {
            feeds.addAll(other.subList(1, other.size))
        } else {
            feeds.addAll(other)
        }
    }

    fun buildFeedFlow(): Flow<PagingState> =
        flow {
            // With no board id, or once the end was reached, emits NO_MORE and stops without a
            // request.
            if (boardId.isNotEmpty() && !noMore) {
                emit(PagingState(items = null, loadState = LoadState.LOADING))
            } else {
                emit(PagingState(items = null, loadState = LoadState.NO_MORE))
                return@flow
            }
            pager.setEnabled(isLazyFlagSet())
            val key = "loadSortFeedsFlow$boardId$sort$range"
            val isFirstPage = nextCursor == null
            // The cached first page is emitted before the network result; ads are filled on a copy
            // and the pager reset so the network page fills from the start again. feedState gets
            // the cached list without ads.
            if (isFirstPage) {
                // first page 必定从缓存读取
                Cache.loadFromCache<SortedFeedsData>(Cache.Type.RESPONSE, key)?.also {
                    val newResults = if (fillAds) {
                        it.results.toMutableList().also { list ->
                            pager.fillAds(list)
                            pager.reset()
                        }
                    } else {
                        it.results
                    }
                    emit(
                        PagingState(
                            items = newResults,
                            loadState = LoadState.NONE,
                            reset = isFirstPage
                        )
                    )
                    mutableFeedState.value = PagingState(it.results)
                }
            }
            val response = repo.submitBoardForm(
                boardId, sort, nextCursor, range
            )
            val newFeeds = withContext(Dispatchers.Default) {
                response.data.results.orEmpty().let {
                    // The pinned post is removed from the results only under sort key 1.
                    if (currentPost == null || sort != FeedSort.key(1)) {
                        it
                    } else {
                        it.filter { post -> post.id != currentPost?.id }
                    }
                }.also { newPosts ->
                    newPosts.forEach { it.hotReplies?.forEach { reply -> reply.preParse() } }
                }
            }
            // Adds the pin only to an empty list, before the error check, so it stays even when
            // the request fails.
            if (feeds.isEmpty() && sort in listOf(FeedSort.key(1), FeedSort.altKey(1), FeedSort.altKey(4))) {
                currentPost?.also { feeds.add(it) }
            }
            if (response.error.isError(false)) {
                emit(PagingState(items = null, loadState = LoadState.ERROR))
                return@flow
            }
            // Last page: noMore blocks later requests and this page gets no ad entries.
            if (response.data.cursor.isNoMore) {
                noMore = true
                addFeeds(newFeeds)
                mutableFeedState.value = PagingState(feeds.toList())
                emit(
                    PagingState(
                        items = newFeeds,
                        loadState = feeds.loadStateOrEmpty(LoadState.NO_MORE),
                        reset = isFirstPage
                    )
                )
            } else {
                nextCursor = response.data.cursor.nextCursor
                val newFeedsNew = if (fillAds) {
                    newFeeds.toMutableList().also { pager.fillAds(it) }
                } else {
                    newFeeds
                }
                addFeeds(newFeedsNew)
                // REQUEST_NEXT signals that nothing has accumulated yet and the next page should
                // be requested.
                emit(
                    PagingState(
                        items = newFeedsNew, loadState = if (feeds.isEmpty()) LoadState.REQUEST_NEXT else LoadState.SUCCESS,
                        reset = isFirstPage
                    )
                )
                mutableFeedState.value = PagingState(feeds.toList())
            }
            // Only a non-empty first page is cached, under a key of board, sort and range, so a
            // cached read matches those filters.
            if (isFirstPage && newFeeds.isNotEmpty()) {
                Cache.storeToCache(response.data, Cache.Type.RESPONSE, key)
            }
        }.catch { e ->
            Logger3.error(TAG, e)
            // Any exception is logged and turned into ERROR; nextCursor stays unchanged, so a new
            // collection requests the same page again.
            emit(PagingState(items = null, loadState = LoadState.ERROR))
        }

    fun resetFilters(sort: String, range: String) {
        this.sort = sort
        this.nextCursor = null
        this.range = range
        this.feeds.clear()
        this.pager.reset()
        this.noMore = false
    }
}
