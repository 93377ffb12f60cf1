/*
 * Keeps the home community screen's feeds (home, region, following and followed boards), each as
 * an in-memory list with its own cursor, end flag and read-only StateFlow for the UI. Each loader
 * returns a cold Flow of PagingState. It emits LOADING, seeds a first page from the response
 * cache, fetches from the API, swaps the cached items for fresh ones, appends, publishes a toList
 * snapshot and writes the first page back to the cache. Pinned award posts are loaded separately
 * and put at the head of the home and region lists. The reset methods clear cursors and lists so
 * the next load starts from the cache again.
 */
package unnamed

import android.util.ArraySet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import pdb.app.base.common.Cache
import pdb.app.base.ui.PagingState
import pdb.app.base.ui.failed
import pdb.app.base.ui.fromCache
import pdb.app.base.ui.loadFailed
import pdb.app.base.ui.loadingState
import pdb.app.base.ui.noMore
import pdb.app.network.ServiceFactory
import pdb.app.repo.board.Board
import pdb.app.repo.community.FeedData
import pdb.app.repo.post.Post

class HomeFeedViewModel {
    /**
     * Used as the log tag in every catch block below.
     */
    private val TAG by lazy { this::class.java.simpleName }
    val api by lazy { ServiceFactory.retrofit().create(FeedApi::class.java) }
    private val boardApi by lazy { ServiceFactory.retrofit().create(BoardApi::class.java) }
    /**
     * Passed to homeHelper.setEnabled at the start of each home load.
     */
    private val enabled by lazyNone { CommunityGuestCheck() }

    /**
     * Set by loadAwardPost; homeFeeds puts it back at the head whenever a fresh page rebuilds an
     * empty home list.
     */
    var firstPinnedPost: Post? = null
        private set
    var secondPinnedPost: Post? = null
        private set
    /**
     * "0" means no page has been loaded yet and enables the cache read. An empty string means the
     * last response had no next cursor, so homeFeeds emits NO_MORE.
     */
    private var homeCursor = "0"
    private val followingItems = mutableListOf<FeedData>()
    private val homeItems = mutableListOf<ResultItem>()
    private val regionItems = mutableListOf<ResultItem>()

    /**
     * Each hand-paged list has its own helper. It gets the whole list after every append and is
     * reset when cached items are shown or replaced.
     */
    private val homeHelper = PagingHelper(threshold = 3, logLevel = FeatureFlags.logLevel(), isItemFlow = true)
    private val regionHelper = PagingHelper(threshold = 3, logLevel = FeatureFlags.logLevel(), isItemFlow = true)
    private val followingHelper = PagingHelper(threshold = 3, logLevel = FeatureFlags.logLevel(), isItemFlow = true)

    /**
     * Each loader pairs a cursor-taking API call with a mapping to the page's results.
     * trendingFeed ignores the cursor and is flagged pinned.
     */
    val boardsFeed = FeedLoader(tag = "homeCommBoardsFeed",
        helper = PagingHelper(threshold = 3, logLevel = FeatureFlags.logLevel(), isItemFlow = true),
        dataLabel = "follow_boards", call = { cursor -> api.getFollowBoardsFeeds(cursor) }, mapping = { it.results })

    val followingFeed = FeedLoader(tag = "homeCommFollowingFeed",
        helper = PagingHelper(threshold = 3, logLevel = FeatureFlags.logLevel(), isItemFlow = true),
        dataLabel = null, call = { cursor -> api.getFollowFeeds(cursor) }, mapping = { it.results })

    val localFeed = FeedLoader(tag = "homeCommLocalFeed",
        helper = PagingHelper(threshold = 3, logLevel = FeatureFlags.logLevel(), isItemFlow = true),
        dataLabel = "region_feed", call = { cursor -> api.getHomeRegionFeeds(cursor) }, mapping = { it.results })

    val trendingFeed = FeedLoader(tag = "homeCommTrendingFeed",
        helper = PagingHelper(threshold = 3, logLevel = FeatureFlags.logLevel(), isItemFlow = true),
        dataLabel = "community_feed", pinned = true, call = { _ -> api.getHomeFeeds() }, mapping = { it.results })

    /**
     * Private writable backing for homeFeedState; only snapshots are assigned, never the live
     * list.
     */
    private val homeFeedMutable = MutableStateFlow(ResultState<List<ResultItem>>())
    val homeFeedState: StateFlow<ResultState<List<ResultItem>>> = homeFeedMutable

    /**
     * Null before the first region page. regionNoMore turns true once a response returns a null or
     * empty next cursor.
     */
    private var regionCursor: String? = null
    private var regionNoMore = false
    private val regionMutable = MutableStateFlow(ResultState<List<ResultItem>>())
    val regionState: StateFlow<ResultState<List<ResultItem>>> = regionMutable

    private var followingCursor: String? = null
    /**
     * Taken straight from the response's cursor.isNoMore, not derived from the cursor value.
     */
    private var followingNoMore = false
    private val followingMutable = MutableStateFlow(ResultState<List<ResultItem>>())
    val followingState: StateFlow<ResultState<List<ResultItem>>> = followingMutable

    private var boardCursor: String? = null
    private var boardNoMore = false
    private val boardItems = mutableListOf<FeedEvent>()
    /**
     * Boards whose unread count was cleared by setBoardCursor. Later pages force their unread
     * count to 0 until resetBoardFeed empties the set.
     */
    private val followedBoardIds = ArraySet<String>()
    private val boardsMutable = MutableStateFlow<List<FeedEvent>>(emptyList())
    val boardsState: StateFlow<List<FeedEvent>> = boardsMutable

    suspend fun loadAwardPost() {
        // Only the repository call runs on IO; the copy and prepend run in the caller's context.
        val result = withContext(Dispatchers.IO) {
            AwardRepo.getHomeSourcePin()
        }
        // If the response has no post, nothing changes and firstPinnedPost keeps its earlier
        // value.
        result.data.post?.copy(isAwardPin = true, isPinned = true)?.let {
            firstPinnedPost = it
            firstPinnedPost?.hotReplies?.forEach { reply -> reply.preParse() }
            // prependHomePost skips the insert when the head already has this id, so repeated
            // calls do not duplicate the pin.
            prependHomePost(firstPinnedPost!!)
        }
    }

    suspend fun loadSecondAwardPost() {
        val result = withContext(Dispatchers.IO) {
            AwardRepo.getRegionSourcePin()
        }
        result.data.post?.copy(isPinned = true, isAwardPin = true)?.let {
            secondPinnedPost = it
            secondPinnedPost?.hotReplies?.forEach { reply -> reply.preParse() }
            prependRegionPost(secondPinnedPost!!)
        }
    }

    fun homeFeeds(): Flow<PagingState> {
        // Only a fresh, empty list is seeded from the cache
        val readCache = homeItems.isEmpty() && homeCursor == "0"
        val cacheKey = "homeFeeds"
        return flow {
            if (homeCursor.isEmpty()) {
                emit(PagingState(null, LoadState.NO_MORE))
                return@flow
            }
            emit(PagingState(null, LoadState.LOADING))
            homeHelper.setEnabled(enabled)
            if (readCache) {
                // Cached items are shown at once and removed again once the network page arrives.
                val cached = Cache.loadFromCache<List<ResultItem>>(Cache.Type.RESPONSE, cacheKey)
                if (cached != null) {
                    homeItems.addAll(cached)
                    homeHelper.update(homeItems)
                    val snapshot = homeItems.toList()
                    homeFeedMutable.value = ResultState.ofItems(snapshot)
                    homeHelper.reset()
                    emit(PagingState.fromCache(snapshot))
                }
            }
            // No cursor is sent; the request is the same on every page.
            val result = api.getHomeFeeds()
            if (result.error.isError()) {
                // The argument is true when cached items are still on screen. For example, 10
                // cached items followed by a network error gives loadFailed(true).
                emit(PagingState.loadFailed(readCache && homeItems.isNotEmpty()))
                return@flow
            }
            homeCursor = result.data.cursor.nextCursor
            if (readCache) {
                homeHelper.reset()
                // Drops the cached copy so the fresh first page replaces it instead of being
                // appended after it.
                homeItems.clear()
            }
            if (homeItems.isEmpty()) {
                // Clearing removed the pinned post, so it is put back before the new page is
                // appended.
                firstPinnedPost?.let { prependHomePost(it) }
            }
            val list = result.data.results
            // Parsing runs on Default so the collecting context is not blocked.
            withContext(Dispatchers.Default) {
                list.forEach { it.preParse() }
            }
            homeItems.addAll(list)
            homeHelper.update(homeItems)
            homeFeedMutable.value = ResultState.ofItems(homeItems.toList())
            // The emission carries only the new page, while the StateFlow holds the whole list.
            emit(PagingState(list, result.toLoadStatus(homeItems)))
            if (readCache) {
                // Only the first page is cached, so a cold start shows one page at most.
                Cache.storeToCache(list, Cache.Type.RESPONSE, cacheKey)
            }
        }.catch { e ->
            Logger.e(TAG, e)
            // Uses the same rule as above, so a thrown exception and an error response look alike
            // to the UI.
            emit(PagingState.loadFailed(readCache && homeItems.isNotEmpty()))
        }
    }

    fun regionFeeds(): Flow<PagingState> {
        // The region and following lists treat a null or empty cursor as the first page, unlike
        // the "0" sentinel used by home.
        val readCache = regionItems.isEmpty() && regionCursor.isNullOrEmpty()
        val cacheKey = "homeRegionFeeds"
        return flow {
            if (regionNoMore) {
                emit(PagingState(null, LoadState.NO_MORE))
                return@flow
            }
            emit(PagingState(null, LoadState.LOADING))
            if (readCache) {
                val cached = Cache.loadFromCache<List<ResultItem>>(Cache.Type.RESPONSE, cacheKey)
                if (cached != null) {
                    regionItems.addAll(cached)
                    regionHelper.update(regionItems)
                    regionHelper.reset()
                    regionMutable.value = ResultState.ofItems(regionItems.toList())
                    emit(PagingState.fromCache(cached))
                }
            }
            // Null on the first page; afterwards it is the cursor returned by the previous
            // response.
            val result = api.getHomeRegionFeeds(regionCursor)
            if (result.error.isError()) {
                emit(PagingState.loadFailed(readCache && regionItems.isNotEmpty()))
                return@flow
            }
            regionCursor = result.data.cursor.nextCursor
            if (readCache) {
                regionHelper.reset()
                regionItems.clear()
            }
            if (regionItems.isEmpty()) {
                secondPinnedPost?.let { prependRegionPost(it) }
            }
            val list = result.data.results
            withContext(Dispatchers.Default) {
                list.forEach { it.preParse() }
            }
            regionItems.addAll(list)
            regionHelper.update(regionItems)
            // If the next cursor is "" or null, regionNoMore becomes true and later calls emit
            // NO_MORE without a request. Otherwise the state comes from loadStateOrEmpty over the
            // whole list.
            val status = if (regionCursor.isNullOrEmpty()) {
                regionNoMore = true
                LoadState.NO_MORE
            } else {
                regionItems.loadStateOrEmpty(LoadState.SUCCESS)
            }
            regionMutable.value = ResultState(regionItems.toList(), status)
            emit(PagingState(list, status))
            if (readCache) {
                Cache.storeToCache(list, Cache.Type.RESPONSE, cacheKey)
            }
        }.catch { e ->
            Logger.e(TAG, e)
            emit(PagingState.loadFailed(readCache && regionItems.isNotEmpty()))
        }
    }

    fun followingFeeds(userId: String): Flow<PagingState> {
        // The key includes the user id, so one account's cached follow feed is never shown to
        // another.
        val cacheKey = "homeFollowingFeeds_$userId"
        val readCache = followingItems.isEmpty() && followingCursor.isNullOrEmpty()
        return flow {
            if (followingNoMore) {
                emit(PagingState(null, LoadState.NO_MORE))
                return@flow
            }
            emit(PagingState(null, LoadState.LOADING))
            if (readCache) {
                val cached = Cache.loadFromCache<List<FeedData>>(Cache.Type.RESPONSE, cacheKey)
                if (cached != null) {
                    followingItems.addAll(cached)
                    followingHelper.update(followingItems)
                    followingHelper.reset()
                    // Publishes the cached list itself rather than a snapshot of followingItems.
                    followingMutable.value = ResultState.ofItems(cached)
                    emit(PagingState.fromCache(cached))
                }
            }
            val result = api.getFollowFeeds(followingCursor)
            if (result.error.isError()) {
                emit(PagingState.loadFailed(readCache && followingItems.isNotEmpty()))
                return@flow
            }
            followingCursor = result.data.cursor.nextCursor
            followingNoMore = result.data.cursor.isNoMore
            if (readCache) {
                followingItems.clear()
                followingHelper.reset()
            }
            // Every item is marked as coming from the following feed before it is parsed and
            // stored.
            val list = result.data.results.map { it.copy(fromFollowing = true) }
            withContext(Dispatchers.Default) {
                list.forEach { it.preParse() }
            }
            followingItems.addAll(list)
            followingHelper.update(followingItems)
            followingMutable.value = ResultState.ofItems(followingItems.toList())
            emit(PagingState(list, result.toLoadStatus(followingItems)))
            if (readCache) {
                Cache.storeToCache(list, Cache.Type.RESPONSE, cacheKey)
            }
        }.catch { e ->
            Logger.e(TAG, e)
            emit(PagingState.loadFailed(readCache && followingItems.isNotEmpty()))
        }
    }

    fun setBoardCursor(boardId: String) {
        // add returns false for an id already in the set, so repeated calls do not republish. The
        // first call zeroes that board's unread count.
        if (followedBoardIds.add(boardId)) {
            val index = boardItems.indexOfFirst { it is Board && it.id == boardId }
            if (index >= 0) {
                boardItems[index] = (boardItems[index] as Board).copy(unreadCount = 0)
            }
            boardsMutable.value = boardItems.toList()
        }
    }

    fun onBoardEvent(event: EventData) {
        // Only type 0 removes the matching board; other event types are ignored.
        if (event.type == 0) {
            boardItems.removeAll { it is Board && it.id == event.id }
            boardsMutable.value = boardItems.toList()
        }
    }

    fun prependHomePost(post: Post) {
        // Only the current head is compared, so the same post elsewhere in the list does not stop
        // the insert.
        if ((homeItems.firstOrNull() as? Post)?.id != post.id) {
            homeItems.add(0, post)
            // copy keeps the other ResultState fields, such as load status, and swaps only the
            // list.
            homeFeedMutable.value = homeFeedMutable.value.copy(result = homeItems.toList())
        }
    }

    /**
     * Same head check and copy as prependHomePost, applied to the region list.
     */
    fun prependRegionPost(post: Post) {
        if ((regionItems.firstOrNull() as? Post)?.id != post.id) {
            regionItems.add(0, post)
            regionMutable.value = regionMutable.value.copy(result = regionItems.toList())
        }
    }

    suspend fun fetchBoardPage(boardId: String?, region: String?, channelId: String?, tag: String?, count: Int) =
        api.getBoardPosts(boardId.orEmpty(), region.orEmpty(), channelId, tag.orEmpty(), count)

    fun followedBoards(userId: String): Flow<PagingState> = flow {
        if (isBoardNoMore()) {
            emit(PagingState.noMore())
            return@flow
        }
        emit(PagingState.loadingState())
        val cacheKey = "userFollowedBoards_$userId"
        // An empty list means the first page, which is seeded from the image key and the board
        // cache.
        val isInitial = boardItems.isEmpty()
        val imageKey = "trendingBoardImage"
        if (isInitial) {
            val cachedImage = KeyValueStore.mmkv().decodeString(imageKey)
            if (cachedImage != null) {
                // The cached header image goes first so it shows before the network answers.
                boardItems.add(TrendingBoardItem(cachedImage))
            }
            val cached = Cache.loadFromCache<List<FeedEvent>>(Cache.Type.RESPONSE, cacheKey)
            if (cached != null) {
                boardItems.addAll(cached)
            }
            if (boardItems.isNotEmpty()) {
                boardsMutable.value = boardItems.toList()
            }
        }

        val result = boardApi.getFollowedBoards(boardCursor)
        if (result.error.isError(false)) {
            emit(PagingState.failed())
            return@flow
        }

        // Only the first page refreshes the header. It replaces any header at index 0 and stores
        // the new URL, even when that URL is null.
        if (boardCursor == null) {
            val newUrl = result.data.trendingImage?.picURL
            if (boardItems.firstOrNull() is TrendingBoardItem) {
                boardItems.removeFirst()
            }
            boardItems.add(0, TrendingBoardItem(newUrl))
            KeyValueStore.mmkv().encode(imageKey, newUrl)
        }

        boardCursor = result.data.cursor.nextCursor
        // Paging stops on an empty cursor or an empty board page, so an empty page with a cursor
        // still ends the list.
        if (boardCursor.isNullOrEmpty() || result.data.boards.isEmpty()) {
            setBoardNoMore(true)
        }
        // Boards restored from the cache are replaced by the fresh page
        if (isInitial) {
            // Only Board entries are removed; the header item stays at index 0.
            boardItems.removeAll { it is Board }
        }

        val items = result.data.boards.map { board ->
            val unread = if (!followedBoardIds.contains(board.id)) {
                board.unreadCount() ?: 0
            } else {
                0
            }
            board.copy(unreadCount = unread)
        }
        boardItems.addAll(items)
        // The state is emitted before boardsState is updated, and the emission carries only this
        // page.
        emit(PagingState(items, boardItems.loadStateOrEmpty(if (isBoardNoMore()) LoadState.NO_MORE else LoadState.SUCCESS)))
        boardsMutable.value = boardItems.toList()
        if (isInitial) {
            // As with the other feeds, only the first page of boards is written to the cache.
            Cache.storeToCache(items, Cache.Type.RESPONSE, cacheKey)
        }
    }.catch { e ->
        Logger.e(TAG, e)
        // Exceptions and error responses both end in the same failed state.
        emit(PagingState.failed())
    }

    fun resetFollowingFeed() {
        // followingState and followingHelper keep their contents until the next load rebuilds
        // them.
        followingNoMore = false
        followingCursor = null
        followingItems.clear()
    }

    fun resetBoardFeed() {
        boardCursor = null
        boardNoMore = false
        // Also resets the home cursor to "0" and clears the home list, so the next homeFeeds call
        // reads the cache again.
        homeCursor = "0"
        homeItems.clear()
        boardItems.clear()
        followedBoardIds.clear()
    }

    fun resetRegionFeed() {
        regionItems.clear()
        // A null cursor together with the empty list makes the next regionFeeds call read the
        // cache again.
        regionCursor = null
        regionNoMore = false
    }

    fun setBoardNoMore(noMore: Boolean) {
        // Also set to true by followedBoards when paging ends; setting it to false allows further
        // requests.
        boardNoMore = noMore
    }

    fun isBoardNoMore(): Boolean = boardNoMore
}
