/*
 * Keeps one in-memory list of AI friend entries for a profile, fills it page by page from the AI
 * friend API using a cursor, and publishes a copied snapshot through a StateFlow after each
 * change. loadAiFriends is the only place that pages and uses the response cache, and it does so
 * only for the first page. The add, remove, update and ensureAddItem methods edit the same list
 * and push a new snapshot. The remaining methods forward calls to the profile API, and
 * loadTabOrder emits a cached value before the fresh one.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import pdb.app.base.common.Cache
import pdb.app.base.ui.PagingState
import pdb.app.base.ui.initialState
import pdb.app.base.ui.loadingState
import pdb.app.repo.ai.AIFriendBean
import pdb.app.repo.profile.ProfileData
import pdb.app.repo.profile.ProfileTabOrderData

class ProfileAiFriendsRepo {

    private val profileApi: ProfileApi by lazy { ServiceFactory.retrofit().create(ProfileApi::class.java) }
    private val aiFriendApi: AiFriendApi by lazy { ServiceFactory.retrofit().create(AiFriendApi::class.java) }
    /**
     * Shared by loading and editing methods; mutated in place, so state always receives a toList()
     * copy rather than this list.
     */
    private val items = mutableListOf<ListItem>()
    /**
     * Null or empty means the next load is treated as the first page.
     */
    private var nextCursor: String? = null
    var noMore: Boolean = false
        private set

    private val mutableState = MutableStateFlow(ResultState<List<ListItem>>())
    val state: StateFlow<ResultState<List<ListItem>>> = mutableState

    fun removeAiFriend(id: String) {
        // Removes every matching entry, but publishes only when at least one was removed.
        if (items.removeIf { it is AIFriendBean && it.id == id }) {
            mutableState.value = ResultState(items.toList(), items.from())
        }
    }

    /** Whether the AI friends of the profile are still to be loaded. */
    fun shouldLoadAiFriends(): Boolean = items.isEmpty() && !noMore

    /** Puts [item] in place of the AI friend with the same id. */
    fun updateItem(item: AIFriendBean) {
        // Replaces only the first match; if none matches, nothing changes and nothing is
        // published.
        val index = items.indexOfFirst { it is AIFriendBean && it.id == item.id }
        if (index >= 0) {
            items[index] = item
            mutableState.value = ResultState(items.toList(), items.from())
        }
    }

    /** The AI friends of the profile as they are loaded and changed. */
    fun observe(id: String): StateFlow<ResultState<List<ListItem>>> = state

    fun ensureAddItem() {
        // Only checks the last position, so a marker elsewhere in the list does not prevent
        // another one being appended.
        if (items.lastOrNull() !is AddFriendItem) {
            items.add(AddFriendItem)
            mutableState.value = ResultState(items.toList(), items.from())
        }
    }

    fun loadAiFriends(id: String, shouldShowAdd: () -> Boolean): Flow<PagingState> = flow {
        // Once the server reports no more pages, no request is made and the flow only emits the
        // initial state.
        if (noMore) {
            emit(PagingState.initialState())
            return@flow
        }
        emit(PagingState.loadingState())
        // 仅在首次加载（无 cursor 且列表为空）时读写缓存
        val cacheKey = if (nextCursor.isNullOrEmpty() && items.isEmpty()) {
            "aiFriendsProfile$id"
        } else {
            null
        }
        if (cacheKey != null) {
            // Cached entries are shown and emitted at once, before the network request returns.
            Cache.loadFromCache<List<AIFriendBean>>(Cache.Type.RESPONSE, cacheKey)?.let { cached ->
                items.addAll(cached)
                mutableState.value = ResultState(items.toList(), items.from())
                emit(PagingState(cached, items.from()))
            }
        }
        val pageResult = aiFriendApi.fetchAiFriends(
            id,
            nextCursor,
        )
        pageResult.error.handleError()
        val data = pageResult.data
        nextCursor = data.cursor.nextCursor
        noMore = data.cursor.isNoMore
        val itemsList = data.result ?: emptyList()
        // On the first page the cached entries are dropped, so they are not duplicated: with 3
        // cached and 4 fetched, the list ends with 4 entries, not 7.
        if (cacheKey != null) {
            items.clear()
        }
        items.addAll(itemsList)
        // The add marker goes after the last page only, and only if the caller's lambda agrees at
        // that moment.
        if (noMore && shouldShowAdd()) {
            items.add(AddFriendItem)
        }
        mutableState.value = ResultState(items.toList(), items.from())
        // Emits just the newly fetched page, while state carries the whole list.
        emit(PagingState(itemsList, items.from()))
        if (cacheKey != null) {
            // Caches only the fetched page, never the add marker, and only on the first page.
            Cache.storeToCache(itemsList, Cache.Type.RESPONSE, cacheKey)
        }
    }

    fun loadTabOrder(id: String): Flow<Any?> = flow {
        val cacheKey = "getProfileTabOrder$id"
        // Collectors may receive two values: the cached tab order first, then the fetched one.
        Cache.loadFromCache<ProfileTabOrderData>(Cache.Type.RESPONSE, cacheKey)?.let { cached ->
            emit(cached)
        }
        val result = profileApi.getProfileTabOrder(id)
        result.error.handleError(false)
        val data = result.data
        emit(data)
        Cache.storeToCache(data, Cache.Type.RESPONSE, cacheKey)
    }

    suspend fun fetchProfileDetail(profileId: String) = profileApi.fetchProfileDetail(profileId)

    suspend fun fetchRelated(profileId: String) = profileApi.fetchRelated(profileId)

    suspend fun fetchTabOrder(profileId: String) = profileApi.fetchTabOrder(profileId)

    suspend fun fetchProfile(profileId: String) = profileApi.fetchProfile(profileId)

    suspend fun fetchRelatedPage(profileId: String, type: String) =
        profileApi.fetchRelatedPage(profileId, type)

    suspend fun subCategoryDetail(id: String) = profileApi.subCategoryDetail(id)

    suspend fun casts(id: String, sort: String?, nextCursor: String?, filter: String?) = profileApi.casts(id, sort, nextCursor, filter)

    suspend fun profiles(id: String, sort: String?, nextCursor: String?, filter: String?) = profileApi.profiles(id, sort, nextCursor, filter)

    /**
     * A null id is sent as an empty string.
     */
    suspend fun crews(id: String?) = profileApi.crews(id.orEmpty())

    suspend fun fetchExtra(profileId: String, extraId: String, cursor: String?) =
        profileApi.fetchExtra(profileId, extraId, cursor)

    fun addAiFriend(aiFriendBean: AIFriendBean, showAddButton: Boolean? = null) {
        // New friends go to the front; a null or true flag leaves any add marker in place, false
        // removes all of them.
        items.add(0, aiFriendBean)
        if (showAddButton == false) {
            items.removeIf { it is AddFriendItem }
        }
        mutableState.value = ResultState(items.toList(), items.from())
    }

    /**
     * isOnline is passed ahead of friendStyle, matching the API's parameter order rather than this
     * signature's.
     */
    suspend fun loadFriends(
        profileId: String,
        friendStyle: String,
        isOnline: String,
        cursor: String? = null,
        limit: Int = 15,
    ) = profileApi.loadFriends(profileId, isOnline, friendStyle, cursor, limit)

    suspend fun loadFriendsPage(
        profileId: String,
        friendStyle: String,
        isOnline: String,
        cursor: String? = null,
        limit: Int = 15,
    ) = profileApi.loadFriendsPage(profileId, isOnline, friendStyle, cursor, limit)

    companion object {
        fun profileRelatedKey(id: String) = "profile_related_$id"

        fun profileDetailKey(id: String) = "profile_detail_$id"

        /**
         * 读取缓存的 Profile 详情（RESPONSE 类型），没有则返回 null。
         */
        suspend fun loadCachedProfileDetail(profileId: String): ProfileData? {
            // Uses the same key format as profileDetailKey, so it reads whatever was stored under
            // that key.
            val key = profileDetailKey(profileId)
            return Cache.loadFromCache<ProfileData>(Cache.Type.RESPONSE, key)
        }
    }
}
