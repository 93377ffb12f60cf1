/*
 * Pages a user's collection folders from the collection API into one growing list, which it
 * publishes through state, while each call to fetchFolders returns a flow of per-page progress.
 * The folder list, the cursor and the no-more flag are shared across calls, and reset clears them
 * so the next fetch starts again from the first page. For profile and subcategory sources a
 * built-in default folder comes first. The first page is shown from a response cache while the
 * request runs and is written back to the cache afterwards. Collections announced on the event bus
 * are appended to the same list.
 */
package pdb.app.common.collections

import androidx.lifecycle.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import pdb.app.base.common.Cache
import pdb.app.base.ui.PagingState
import pdb.app.base.ui.emptyState
import pdb.app.base.ui.errorState
import pdb.app.base.ui.loadingState
import pdb.app.base.ui.successState
import pdb.app.common.UserViewModel
import pdb.app.repo.collections.Collection
import pdb.app.wording.R
import unnamed.CollectionApi
import unnamed.CollectionFolder
import unnamed.EventBus
import unnamed.CollectionCreated
import unnamed.ResultState
import unnamed.ServiceFactory
import unnamed.UserSettingPage
import unnamed.appContext
import unnamed.empty
import unnamed.isError
import unnamed.reportError
import unnamed.startLoading
import unnamed.stopLoading
import unnamed.success

class PickCollectionFolderViewModel : UserViewModel() {
    /**
     * Equality and hash cover all five fields, including isSaved, so two folders that differ only
     * in saved status are not equal.
     */
    class Folder(
        override val id: String,
        override val name: String,
        override val itemId: String?,
        override val descriptor: String?,
        override var isSaved: Boolean
    ) : CollectionFolder {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (Folder::class.java != other?.javaClass) return false
            other as Folder
            if (id != other.id) return false
            if (name != other.name) return false
            if (itemId != other.itemId) return false
            if (descriptor != other.descriptor) return false
            return isSaved == other.isSaved
        }

        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + name.hashCode()
            result = 31 * result + (itemId?.hashCode() ?: 0)
            result = 31 * result + (descriptor?.hashCode() ?: 0)
            result = 31 * result + isSaved.hashCode()
            return result
        }

        override fun toString(): String {
            return "Folder(id=$id, name=$name, itemId=$itemId, descriptor=$descriptor, isSaved=$isSaved)"
        }
    }

    private val collectionApi: CollectionApi by lazy {
        ServiceFactory.provider().create(CollectionApi::class.java)
    }

    /**
     * Holds every page fetched so far plus any folders added from events; published copies go to
     * mutableState.
     */
    private val folders = ArrayList<CollectionFolder>()
    private val mutableState = MutableStateFlow<ResultState<List<CollectionFolder>>>(ResultState.empty())
    val state: StateFlow<ResultState<List<CollectionFolder>>> = mutableState

    /**
     * Set from the server cursor after each successful page; once true, fetchFolders makes no
     * further requests until reset.
     */
    private var noMore = false
    /**
     * Null or empty means the next request is for the first page.
     */
    private var nextCursor: String? = null

    init {
        launch {
            // A newly created collection is appended at the end of the list and published at once,
            // whatever the paging position.
            EventBus.watch {
                if (it is CollectionCreated) {
                    folders.add(it.collection.toFolder())
                    mutableState.value = ResultState.success(folders.toList())
                }
            }
        }
    }

    /**
     * Leaves mutableState untouched, so the old list stays visible until the next fetch publishes.
     */
    fun reset() {
        folders.clear()
        noMore = false
        nextCursor = null
    }

    // Built-in default folder for profile and subcategory sources; other sources have none.
    private fun createFolder(source: String, sourceId: String, collectedByDefault: Boolean): CollectionFolder? {
        // The default folder uses the source string as its id and the sourceId as its itemId.
        return when {
            source == UserSettingPage.SUBCATEGORY.text -> {
                Folder(
                    source,
                    appContext().getString(R.string.my_profile_lists),
                    sourceId,
                    appContext().getString(R.string.default_collection),
                    collectedByDefault,
                )
            }
            source == UserSettingPage.PROFILE.text -> {
                Folder(
                    source,
                    appContext().getString(R.string.my_profiles),
                    sourceId,
                    appContext().getString(R.string.default_collection),
                    collectedByDefault,
                )
            }
            else -> {
                null
            }
        }
    }

    private fun Collection.toFolder(): Folder = Folder(id, getName(), getItemId(), getDescriptor(), isSaved())

    fun fetchFolders(userId: String, source: String, sourceId: String): Flow<PagingState> {
        return flow {
            if (noMore) {
                emit(PagingState.emptyState())
                return@flow
            }
            // For example, after a first page that returned cursor "abc", nextCursor is "abc" and
            // this is false, so the cache is skipped.
            val isFirstPage = nextCursor.isNullOrEmpty()
            // For example, the profile source with userId "42" gives
            // "user_default_collection_pick_42", and any other source gives
            // "user_created_collection_pick_42".
            val cacheName = "user_${if (source == UserSettingPage.PROFILE.text || source == UserSettingPage.SUBCATEGORY.text) "default" else "created"}_collection_pick_$userId"
            emit(PagingState.loadingState())
            startLoading(mutableState)
            if (isFirstPage) {
                // Show cached folders while the first page is being fetched.
                val cached = Cache.loadFromCache<List<Collection>>(Cache.Type.RESPONSE, cacheName)
                if (cached?.isNotEmpty() == true) {
                    val list = ArrayList<CollectionFolder>()
                    // The saved status of the default folder is not known before the response
                    // arrives, so the preview shows it as not saved.
                    createFolder(source, sourceId, false)?.let { list.add(0, it) }
                    // Cached entries with a null or empty id are dropped from the preview.
                    list.addAll(cached.asSequence()
                        .filter { !it.id.isNullOrEmpty() }
                        .map { collection -> collection.toFolder() })
                    mutableState.value = ResultState.success(list)
                }
            }
            val result = collectionApi.listFolders(
                userId,
                source,
                sourceId,
                nextCursor
            )
            // On an error the cursor and the list are unchanged, so calling again requests the
            // same page.
            if (result.error.isError()) {
                emit(PagingState.errorState())
                stopLoading(mutableState)
                return@flow
            }
            val data = result.data
            val cursor = data.cursor
            noMore = cursor.isNoMore
            // The default folder is added only on the first page and only while the list is still
            // empty, so it stays at index 0.
            if (nextCursor == null && folders.isEmpty()) {
                val collectedByDefault = data.collectedStatus.collectedByDefault
                createFolder(source, sourceId, collectedByDefault)?.let { folders.add(it) }
            }
            nextCursor = cursor.nextCursor
            folders.addAll(data.results.map { it.toFolder() })
            // Publishes fresh Folder objects, so a later change to isSaved on a stored folder does
            // not alter a list that was already emitted.
            mutableState.value = ResultState.success(folders.map { collection ->
                Folder(
                    collection.id,
                    collection.name,
                    collection.itemId,
                    collection.descriptor,
                    collection.isSaved
                )
            })
            // The paging flow carries only this page's raw results, not the merged list.
            emit(PagingState.successState(data.results))
            // Only a non-empty first page is cached; later pages never overwrite it.
            if (isFirstPage && data.results.isNotEmpty()) {
                Cache.storeToCache(data.results.toList(), Cache.Type.RESPONSE, cacheName)
            }
        }.catch {
            // Exceptions thrown upstream, such as from the API call or the cache, end loading,
            // emit an error state and are reported.
            stopLoading(mutableState)
            emit(PagingState.errorState())
            reportError(it)
        }
    }
}
