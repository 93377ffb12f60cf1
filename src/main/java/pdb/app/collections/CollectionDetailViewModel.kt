/*
 * Holds the state behind a collection detail screen: the collection's metadata plus three
 * cursor-paged lists (collection items, saved profiles and saved subcategories), each kept in a
 * private ArrayList and published to a StateFlow as a fresh copy. The fetch methods return cold
 * flows; each collection reads one page, appends it, advances that list's cursor and emits only
 * the new page, so the screen collects a new flow for every further page. Metadata loads publish a
 * cached response first and then the network result. Removal, like and event handlers change the
 * lists or the shared metadata object in place and publish the result again.
 */
package pdb.app.collections

import android.content.Context
import androidx.lifecycle.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import pdb.app.base.common.Cache
import pdb.app.base.common.Cache.Type.RESPONSE
import pdb.app.base.ui.PagingState
import pdb.app.base.ui.errorState
import pdb.app.base.ui.loadingState
import pdb.app.base.ui.resetState
import pdb.app.common.UserViewModel
import pdb.app.repo.collections.CollectionData
import pdb.app.repo.collections.CollectionInfo
import pdb.app.repo.collections.CollectionItem
import pdb.app.repo.collections.DefaultCollectionData
import pdb.app.repo.profile.ProfileItem
import pdb.app.wording.R
import unnamed.AppLogger
import unnamed.CollectionApi
import unnamed.CollectionRemovedEvent
import unnamed.CollectionEvent
import unnamed.EventBus
import unnamed.ItemRemovedEvent
import unnamed.LoadState
import unnamed.ResultState
import unnamed.ServiceFactory
import unnamed.StringCipher
import unnamed.SubcategoryItem
import unnamed.UserSettingPage
import unnamed.fail
import unnamed.handleError
import unnamed.loadStateOf
import unnamed.reEmitFun
import unnamed.reportException
import unnamed.setLoading
import unnamed.setData

class CollectionDetailViewModel : UserViewModel() {
    private val collectionAPI by lazy { ServiceFactory.api.create(CollectionApi::class.java) }

    /// meta data
    private val collectionMetaState = MutableStateFlow(ResultState.initial<CollectionInfo>())

    /// meta data
    val collectionMetaData: StateFlow<ResultState<CollectionInfo>> = collectionMetaState

    /**
     * Written only by loadCollection, which moves it from LOADING to SUCCESS and always ends at
     * NONE in its finally block.
     */
    private val loadingState = MutableStateFlow(LoadState.NONE)
    val loadingData: StateFlow<LoadState> = loadingState

    /// user profile sort type
    private var sort = StringCipher.decode(238)

    /// user profile list (lazy load)
    private val profiles = ArrayList<ProfileItem>()
    private val profileState = MutableStateFlow(ResultState.initial<List<ProfileItem>>())
    /**
     * Null asks the server for the first page; after each successful page it holds the response's
     * nextCursor.
     */
    private var profileCursor: String? = null
    val profileData: StateFlow<ResultState<List<ProfileItem>>> = profileState
    /**
     * Once true, fetchProfiles emits a reset state without a request until setSort clears it.
     */
    private var profileNoMore = false

    /// user sub category list (lazy load)
    private val subcategories = ArrayList<SubcategoryItem>()
    private val subcategoryState = MutableStateFlow(ResultState.initial<List<SubcategoryItem>>())
    /**
     * Holds the mapped value passed to getSubcategories, not the 201 to 204 code given to
     * setSortType.
     */
    private var sortType: Int = 0
    private var subcategoryCursor: String? = null
    val subcategoryData: StateFlow<ResultState<List<SubcategoryItem>>> = subcategoryState
    private var subcategoryNoMore = false

    /// collection item list
    private val items = ArrayList<CollectionItem>()
    private val itemState =
        MutableStateFlow(ResultState.initial<List<CollectionItem>>())
    val itemData: StateFlow<ResultState<List<CollectionItem>>> = itemState
    private var collectionCursor: String? = null
    private var collectionNoMore = false

    /**
     * Clears the cursor, end flag and accumulated list so the next fetchProfiles starts again from
     * the first page under the new sort. profileState keeps its last value until that fetch
     * completes.
     */
    fun setSort(sort: String) {
        this.sort = sort
        profileCursor = null
        profileNoMore = false
        profiles.clear()
    }

    fun setSortType(type: Int) {
        // Translates an outside code into the server's order, for example 202 becomes 2 and 203
        // becomes 1.
        val mappedType = when (type) {
            201 -> 0
            202 -> 2
            203 -> 1
            204 -> 3
            else -> null
        }
        // An unknown code leaves the current order, cursor and list untouched.
        if (mappedType != null) {
            sortType = mappedType
            subcategoryCursor = null
            subcategoryNoMore = false
            subcategories.clear()
        }
    }

    /**
     * Each collection loads at most one page. The cursor, end flag and list live in the view
     * model, so they carry over between calls and between separate flows.
     */
    fun fetchCollectionItems(collectionId: String) = flow {
        if (collectionNoMore) {
            emit(PagingState.resetState())
            return@flow
        }
        emit(PagingState.loadingState())
        val res = collectionAPI.getCollectionItems(collectionId, collectionCursor)
        val cursor = collectionCursor
        // The flag passed is true only when a non-empty cursor was used, that is, for a page after
        // the first.
        if (res.error.handleError(cursor != null && cursor.isNotEmpty())) {
            emit(PagingState.errorState())
            return@flow
        }

        val cs = res.data.result ?: emptyList()
        // parse target
        withContext(Dispatchers.Default) {
            // forEach stops at the first item whose parseTarget throws, so later items in the page
            // stay unparsed, yet the whole page is still appended below.
            try {
                cs.forEach { it.parseTarget() }
            } catch (e: Throwable) {
                AppLogger.error(TAG, e)
            }
        }

        // Cursor and end flag advance only after a successful response, so a failed page can be
        // requested again with the same cursor.
        collectionCursor = res.data.cursor.nextCursor
        collectionNoMore = res.data.cursor.isNoMore
        items.addAll(cs)
        val state = loadStateOf(res, items)
        itemState.value = ResultState(items.toList(), state)
        // The StateFlow gets the whole accumulated list, while the flow emits just this page's
        // items for appending.
        emit(PagingState(items = cs, loadState = state))
    }

    /**
     * Builds metadata for a default collection from its response. The item count is the server
     * count plus a local delta, so with 12 from the server and one increaseItemCount(-1) the count
     * reads 11 without a refetch.
     */
    private fun newCollectionMeta(authorID: String, title: String, data: DefaultCollectionData): CollectionInfo {
        return object : CollectionInfo {
            var itemCountDelta = 0
            override fun authorID() = authorID
            override fun id(): String = title
            override fun increaseItemCount(value: Int) {
                itemCountDelta += value
            }

            override fun itemCount(): Int = data.collection.itemCount() + itemCountDelta
            override fun name(): String = title
            override fun sortCapacityLimit(): Int? = data.collection.sortCapacityLimit

            override fun updateTimeMillis() = data.collection.updateTimestamp
        }
    }

    fun fetchSubcategories(userId: String) = flow {
        if (subcategoryNoMore) {
            emit(PagingState.resetState())
            return@flow
        }
        emit(PagingState.loadingState())
        val res = collectionAPI.getSubcategories(userId, sortType, subcategoryCursor)
        // Same paging rules as fetchCollectionItems, with the subcategory cursor, end flag and
        // mapped sortType.
        if (res.error.handleError(!subcategoryCursor.isNullOrEmpty())) {
            emit(PagingState.errorState())
            return@flow
        }

        subcategoryCursor = res.data.cursor.nextCursor
        subcategoryNoMore = res.data.cursor.isNoMore
        val data = res.data.result ?: emptyList()
        subcategories.addAll(data)
        val state = loadStateOf(res, subcategories)
        subcategoryState.value = ResultState(subcategories.toList(), state)
        emit(PagingState(items = data, loadState = state))
    }

    fun fetchProfiles(userId: String) = flow {
        if (profileNoMore) {
            emit(PagingState.resetState())
            return@flow
        }
        emit(PagingState.loadingState())
        val res = collectionAPI.getProfiles(userId, sort, profileCursor)
        if (res.error.handleError(!profileCursor.isNullOrEmpty())) {
            emit(PagingState.errorState())
            return@flow
        }

        profileCursor = res.data.cursor.nextCursor
        profileNoMore = res.data.cursor.isNoMore
        // Every fetched profile is copied with hideMoreMenu set to true before it is stored or
        // emitted.
        val newProfiles = res.data.result?.map { it.copy(hideMoreMenu = true) } ?: emptyList()
        profiles.addAll(newProfiles)
        val state = loadStateOf(res, profiles)
        profileState.value = ResultState(profiles.toList(), state)
        emit(PagingState(items = newProfiles, loadState = state))
    }


    fun loadCollectionMeta(collectionId: String) {
        launch {
            collectionMetaState.setLoading()
            try {
                // The key contains the id, so each collection has its own cached response.
                val cacheKey = "createdCollectionMeta$collectionId"
                val data = Cache.loadFromCache<CollectionData>(RESPONSE, cacheKey)
                // A cached response is published right away while the request runs, and a
                // successful network result then replaces it and refreshes the cache.
                if (data != null) {
                    collectionMetaState.setData(data.collection)
                }
                val res = collectionAPI.getCollection(collectionId)
                if (res.error.handleError()) {
                    // fail() is called here even if cached data was already published above.
                    collectionMetaState.fail()
                    return@launch
                }
                collectionMetaState.value = ResultState.success(res.data.collection)
                Cache.storeToCache(res.data, RESPONSE, cacheKey)
            } catch (e: Throwable) {
                collectionMetaState.fail()
                AppLogger.error(TAG, e)
            }
        }
    }

    fun loadDefaultCollection(
        userId: String,
        context: Context,
        type: UserSettingPage
    ) {
        // The title is resolved before launching, so an unsupported page type throws on the
        // caller's thread and no load starts.
        val title = when (type) {
            UserSettingPage.PROFILE -> context.getString(R.string.saved_profiles)
            UserSettingPage.SUBCATEGORY -> context.getString(R.string.saved_profile_list)
            else -> throw RuntimeException("Unsupported type $type")
        }
        launch {
            collectionMetaState.setLoading()
            try {
                // The key joins the user id and page type, so saved profiles and saved
                // subcategories of one user are cached apart.
                val cacheKey = "defaultCollection$userId$type"
                val data: DefaultCollectionData? = Cache.loadFromCache(RESPONSE, cacheKey)
                if (data != null) {
                    collectionMetaState.setData(newCollectionMeta(userId, title, data))
                }
                val res = collectionAPI.getDefaultCollection(userId, type.text)
                if (res.error.handleError()) {
                    collectionMetaState.fail()
                    return@launch
                }
                collectionMetaState.value =
                    ResultState.success(newCollectionMeta(userId, title, res.data))
                Cache.storeToCache(res.data, RESPONSE, cacheKey)
            } catch (e: Throwable) {
                collectionMetaState.fail()
                AppLogger.error(TAG, e)
            }
        }
    }

    fun removeItem(collectionId: String, itemId: String, position: Int) {
        launch {
            try {
                val res = collectionAPI.removeItem(collectionId, itemId)
                if (res.error.handleError()) {
                    return@launch
                }

                // Fast path: if the given position still holds this id it is removed there;
                // otherwise every entry with the id is removed, for when the list shifted after
                // the position was taken.
                val item = items.getOrNull(position)
                if (item?.id == itemId) {
                    items.removeAt(position)
                } else {
                    items.removeAll { it.id == itemId }
                }
                itemState.value = ResultState.success(items.toList())

                // Posted only after a successful server removal, with the caller's position even
                // when the fallback path was used.
                EventBus.post(ItemRemovedEvent(collectionId, itemId, position))

                // Decrements the count on the same metadata object and publishes it again so the
                // shown count drops by one.
                val currentMeta = collectionMetaState.value.result
                if (currentMeta != null) {
                    currentMeta.increaseItemCount(-1)
                    collectionMetaState.value = ResultState.success(currentMeta)
                }
            } catch (e: Throwable) {
                AppLogger.error(TAG, e)
            }
        }
    }

    /**
     * Calls deleteCollection and, on success, posts CollectionRemovedEvent. On a handled error it
     * returns without SUCCESS, and the finally block sets NONE.
     */
    fun loadCollection(id: String) {
        launch {
            try {
                loadingState.value = LoadState.LOADING
                val res = collectionAPI.deleteCollection(id)
                if (res.error.handleError()) {
                    return@launch
                }
                loadingState.value = LoadState.SUCCESS
                EventBus.post(CollectionRemovedEvent(id))
            } catch (e: Throwable) {
                e.reportException()
                AppLogger.error(TAG, e)
            } finally {
                loadingState.value = LoadState.NONE
            }
        }
    }

    fun toggleLike(id: String) {
        val meta = collectionMetaState.value.result ?: return
        // The previous state is captured before the optimistic flip, so both the choice of request
        // and any rollback rely on it. A null like state counts as not liked.
        val preIsLike = meta.isLiked() == true
        if (meta.isLiked() == true) {
            meta.setIsLke(false)
        } else {
            meta.setIsLke(true)
        }
        collectionMetaState.value = ResultState.success(meta)

        launch {
            try {
                val res = if (preIsLike) {
                    collectionAPI.unlikeCollection(id)
                } else {
                    collectionAPI.likeCollection(id)
                }
                // On an error or exception the flag is set back to its previous value and
                // republished, so the shown state matches the server again.
                if (res.error.handleError()) {
                    meta.setIsLke(preIsLike)
                    collectionMetaState.value = ResultState.success(meta)
                }
            } catch (e: Throwable) {
                AppLogger.error(TAG, e)
                meta.setIsLke(preIsLike)
                collectionMetaState.value = ResultState.success(meta)
                e.reportException()
            }
        }
    }

    fun onItemsRemoved(event: CollectionEvent, itemRange: IntRange) {
        if (event.type == UserSettingPage.PROFILE.text) {
            // Only indexes inside itemRange are checked, not the whole list. If none in range
            // holds the item, the method returns and the item count is unchanged. For a range of
            // 0..9 and a match at 4, index 4 is removed.
            val removeIndex = itemRange.firstOrNull {
                val item = profiles.getOrNull(it)
                item?.id() == event.itemId
            }
                ?: return
            profiles.removeAt(removeIndex)
            collectionMetaState.reEmitFun { increaseItemCount(-1) }
            profileState.setData(profiles.toList())
        } else if (event.type == UserSettingPage.SUBCATEGORY.text) {
            val removeIndex = itemRange.firstOrNull {
                val item = subcategories.getOrNull(it)
                item?.id() == event.itemId
            }
                ?: return
            subcategories.removeAt(removeIndex)
            collectionMetaState.reEmitFun { increaseItemCount(-1) }
            subcategoryState.setData(subcategories.toList())
        } else if (event.type == UserSettingPage.POST.text || event.type == UserSettingPage.ANALYSIS.text) {
            val removeIndex = itemRange.firstOrNull {
                val item = items.getOrNull(it)
                item?.itemID == event.itemId
            }
                ?: return
            items.removeAt(removeIndex)
            collectionMetaState.reEmitFun { increaseItemCount(-1) }
            itemState.setData(items.toList())
        }
    }

    fun updateCollectionInfo(name: String, description: String) {
        // Updates the current metadata object in place. This method assigns no new value to the
        // metadata state.
        val meta = collectionMetaData.value.result ?: return
        meta.updateNameDesc(name, description)
    }

    private companion object {
        const val TAG = "CollectionDetailViewModel"
    }
}
