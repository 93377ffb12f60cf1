/*
 * Pages a user's community feed. Each loadFeeds call returns a cold flow that may first show a
 * cached first page, then calls apiLoad with the held cursor, appends the results, has adsFiller
 * insert ads, and publishes the list both as PagingState emissions and through the content
 * StateFlow. The list, cursor and no-more flag persist between calls, so reset must run before
 * paging starts over. refresh launches loads in a caller's scope and lets only one run at a time,
 * and an award post may be pinned to the top when the list is empty.
 */
package unnamed

import android.os.SystemClock
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.FileInputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pdb.app.base.common.Cache
import pdb.app.base.ui.PagingState
import pdb.app.base.ui.stateForResult
import pdb.app.base.ui.successState
import pdb.app.network.Result
import pdb.app.repo.community.CommunityPost
import pdb.app.repo.community.FeedData
import pdb.app.repo.community.FeedsData
import pdb.app.repo.post.Post

class FeedsPager(
    private val cacheTag: String,
    private val adsFiller: AdFiller,
    private val awardSource: String? = null,
    private val finishWhenEmpty: Boolean = false,
    private val apiLoad: suspend (cursor: String?) -> Result<FeedsData>,
    private val transform: ((FeedData) -> FeedData)? = null,
) {
    /**
     * Job started by refresh; while it is active, non-refreshing calls are skipped.
     */
    private var loadJob: Job? = null
    /**
     * Shared list across loads; adsFiller inserts ads into it, and content only ever receives
     * copies.
     */
    private val feeds = mutableListOf<CommunityPost>()
    private var nextCursor: String? = null
    /**
     * Once true, later loads emit NO_MORE without calling the API until reset clears it.
     */
    private var noMore = false
    /**
     * Award post pinned by loadAwardPost; when a transform is given, API results with its id are
     * dropped.
     */
    var post: Post? = null
        private set

    private val loadingState = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = loadingState

    private val contentState = MutableStateFlow(FeedState())
    val content: StateFlow<FeedState> = contentState

    /**
     * readCache and the loading flag are decided when this is called, not when the flow is
     * collected. The cache key joins tag and user, so tag "feeds" and user "42" give "feeds_42".
     */
    fun loadFeeds(userId: String, refresh: Boolean = false): Flow<PagingState> {
        val cacheKey = "${cacheTag}_$userId"
        if (refresh) {
            loadingState.value = true
        }
        // Cache is read only for a first page: an empty list and no cursor, as after construction
        // or reset.
        val readCache = feeds.isEmpty() && nextCursor.isNullOrEmpty()
        return flow {
            if (noMore) {
                loadingState.value = false
                emit(PagingState(data = null, loadState = LoadState.NO_MORE))
                contentState.value = FeedState(feeds.toList(), stateFor(feeds, LoadState.NO_MORE))
                return@flow
            }

            // 开始加载了，刷新 content
            contentState.value = FeedState(feeds.toList(), LoadState.LOADING)
            emit(PagingState(data = null, loadState = LoadState.LOADING))

            if (readCache) {
                // Runs on IO; with withLRU set to true the JSON comes from the LRU cache, and any
                // read or parse failure is logged and treated as no cache.
                val cached = withContext(Dispatchers.IO) {
                    val withLRU = true
                    val type = Cache.Type.RESPONSE
                    try {
                        val startTime = SystemClock.uptimeMillis()
                        val json = if (withLRU) {
                            Cache.lruCache(type).get(cacheKey)
                        } else {
                            val file = File(Cache.cacheDir(type), cacheKey)
                            if (file.exists()) {
                                FileInputStream(file).use { String(it.readBytes(), Charsets.UTF_8) }
                            } else {
                                null
                            }
                        }
                        val gson = defaultGson()
                        if (json == null) {
                            null
                        } else {
                            val obj = gson.fromJson<List<FeedData>>(
                                json,
                                object : TypeToken<List<FeedData>>() {}.type
                            )
                            AppLogger.debug("Cache") {
                                "loadFromCache $type [$cacheKey] cost = ${SystemClock.uptimeMillis() - startTime}, obj = $obj"
                            }
                            obj
                        }
                    } catch (e: Throwable) {
                        AppLogger.error("Cache", e)
                        null
                    }
                }

                // Cached items are shown at once but are replaced after a successful API load.
                if (cached != null) {
                    feeds.addAll(cached)
                    adsFiller.fillAds(feeds)
                    adsFiller.reset()
                    with(contentState) {
                        updateResult(cached)
                    }
                    // 加载了缓存，刷新 content
                    emit(PagingState.successState(cached))
                }
            }

            val result = apiLoad(nextCursor)
            // On failure the list and cursor are kept, so the next load retries the same page;
            // stateForResult is told whether cached data is on screen.
            if (result.error.resolve()) {
                // 刷新出错
                loadingState.value = false
                emit(PagingState.stateForResult(readCache && feeds.isNotEmpty()))
                contentState.value = FeedState(feeds.toList(), LoadState.ERROR)
                return@flow
            }
            // The cursor advances only after a successful load.
            nextCursor = result.data.cursor.nextCursor
            noMore = result.data.cursor.isNoMore
            if (readCache) {
                // 刚才已经从缓存读取了并且后续加载成功，清空列表同步数据和广告
                feeds.clear()
                adsFiller.reset()
            }

            // Only tried when the list is empty, so the award post is fetched for the first page;
            // any failure is ignored and the feed still loads.
            if (feeds.isEmpty() && awardSource != null) {
                runCatching {
                    loadAwardPost(awardSource)
                }
            }

            val _feeds = transform?.let { transform ->
                result.data.results
                    .filter { post == null || it.id != post?.id } // 移除和奖励帖子相同的贴子
                    .map { transform(it) }
            } ?: result.data.results

            // Hot replies are pre-parsed on the Default dispatcher so the work leaves the
            // collector's thread.
            withContext(Dispatchers.Default) {
                _feeds.forEach { feed ->
                    feed.hotReplies?.forEach {
                        it.preParse()
                    }
                }
            }
            feeds.addAll(_feeds)
            adsFiller.fillAds(feeds)
            loadingState.value = false
            var loadState = stateFor(feeds, if (noMore) LoadState.NO_MORE else LoadState.SUCCESS)
            // With finishWhenEmpty, an empty result stops paging: a first page with zero results
            // and no award post ends as NO_MORE with noMore set.
            if (noMore || (finishWhenEmpty && feeds.isEmpty())) loadState = LoadState.NO_MORE.also {
                noMore = true
            }
            contentState.value = FeedState(feeds.toList(), loadState)
            emit(PagingState(data = _feeds, loadState = loadState))
            // Only the first page is cached, and _feeds holds neither ads nor the award post.
            if (readCache) {
                // 刷新数据太缓存
                Cache.storeToCache(_feeds, Cache.Type.RESPONSE, cacheKey)
            }
        }.catch {
            // Turns any upstream exception into an ERROR state instead of letting it cancel the
            // collector.
            AppLogger.error("Feeds", it) // 防止 flow 发生异常直接被收集取消
            loadingState.value = false
            emit(PagingState.stateForResult(readCache && feeds.isNotEmpty()))
            contentState.value = FeedState(feeds.toList(), LoadState.ERROR)
        }
    }

    /**
     * A refresh cancels the running load and starts again; a non-refresh call while one runs
     * returns, so repeated scroll triggers do not stack. State is not reset here.
     */
    fun refresh(scope: CoroutineScope, userId: String, isRefreshing: Boolean) {
        if (isRefreshing) {
            loadJob?.cancel()
        }
        if (loadJob?.isActive == true) return
        loadJob = scope.launch {
            loadFeeds(userId, isRefreshing).collect()
        }
    }

    /**
     * Fetches on IO, marks the post pinned and award-pinned, keeps it in post, and puts it at the
     * head of the list.
     */
    private suspend fun loadAwardPost(source: String) {
        val res = withContext(Dispatchers.IO) {
            val api = ServiceFactory.retrofit().create(AwardApi::class.java)
            api.getSourceAwardPin(source, "").also {
                it.error.checkError(false)
            }
        }
        res.data.post?.copy(pinned = true, awardPinned = true)?.let {
            post = it
            it.hotReplies?.forEach { data -> data.preParse() }
            prependPost(it)
        }
    }

    /**
     * Skips only when the first item is already a Post with the same id, then publishes a fresh
     * copy.
     */
    fun prependPost(post: Post) {
        if ((feeds.firstOrNull() as? Post)?.id != post.id) {
            feeds.add(0, post)
            contentState.value = contentState.value.copy(feeds = feeds.toList())
        }
    }

    /**
     * Publishes only when at least one item was removed.
     */
    fun removeFeedsByAuthor(uid: String) {
        if (feeds.removeAll { it.authorUserId() == uid }) {
            contentState.update {
                it.copy(feeds = feeds.toList())
            }
        }
    }

    /**
     * Makes the next load read the cache again; content, post and adsFiller are left untouched.
     */
    fun reset() {
        noMore = false
        nextCursor = null
        feeds.clear()
    }

}
