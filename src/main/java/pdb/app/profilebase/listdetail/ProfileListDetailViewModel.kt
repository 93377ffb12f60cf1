/*
 * Backs a subcategory detail screen: it loads the subcategory's casts and profiles one cursor page
 * at a time, loads its crew ranking, and handles saving the subcategory or turning it into a
 * board. Results reach the UI through the exposed StateFlows and through the Flows returned by
 * castsFlow and profilesFlow. Casts and profiles each keep their own sort, filter, cursor, offset
 * and end flag. A setter resets these before a list is collected again with new sorting. Event bus
 * subscriptions started at construction keep the saved state in step with saves made elsewhere.
 */
package pdb.app.profilebase.listdetail

import androidx.lifecycle.launch
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import pdb.app.base.common.Cache
import pdb.app.base.router.Router
import pdb.app.base.ui.PagingState
import pdb.app.base.ui.failed
import pdb.app.base.ui.loadingPage
import pdb.app.base.ui.noMore
import pdb.app.network.bean.ID
import pdb.app.profilebase.onlines.HappyBubbleViewModel
import pdb.app.repo.board.Board
import pdb.app.repo.collections.SubCatID
import pdb.app.repo.profile.Profile
import pdb.app.repo.profile.ProfileCastsData
import pdb.app.repo.profile.ProfileCrewData
import pdb.app.repo.profile.ProfileListData
import pdb.app.repo.profile.SubCategoryData
import unnamed.AppLogger
import unnamed.BoardRepository
import unnamed.ErrorHandler
import unnamed.EventBusPoster
import unnamed.CollectionSaved
import unnamed.EventBus
import unnamed.LoadState
import unnamed.ProfileAiFriendsRepo
import unnamed.ProfileApi
import unnamed.ProfileBlurAdViewModel
import unnamed.AdFiller
import unnamed.ResultState
import unnamed.TaskScope
import unnamed.GroupType
import unnamed.defaultAdSlots
import unnamed.loading
import unnamed.setError
import unnamed.setLoading
import unnamed.sortKeyOf
import unnamed.success
import unnamed.trackSaved

class ProfileListDetailViewModel : HappyBubbleViewModel() {

    val TAG = "ProfileListDetailViewModel"

    val repository = ProfileAiFriendsRepo()
    private val api by lazy { BoardRepository() }
    private val boardApi by lazy { ApiServiceProvider() }

    /**
     * Holds the subcategory detail shown on screen; fetchSubCategory, saveSubCategory and
     * setSubCategorySaved all replace its value.
     */
    val subCategoryState = MutableStateFlow<ResultState<SubCategoryData>>(ResultState.idle())
    val subCategoryFlow: StateFlow<ResultState<SubCategoryData>> = subCategoryState
    /**
     * Shows loading only while fetchSubCategory runs; its finally block puts it back to idle on
     * every outcome.
     */
    private val commResult = MutableStateFlow<ResultState<Any>>(ResultState.idle())
    val loadingFlow: StateFlow<ResultState<Any>> = commResult
    /**
     * Reports how the last save request ended, ERROR or SUCCESS.
     */
    val loadState = MutableStateFlow(LoadState.NONE)
    val loadFlow: StateFlow<LoadState> = loadState
    /**
     * Carries the flattened crew list from loadCrews, which may mix profiles with other item
     * types.
     */
    private val rankResult = MutableStateFlow<ResultState<List<Any>>>(ResultState())
    val crewsFlow: StateFlow<ResultState<List<Any>>> = rankResult

    private var subCategory: SubCategoryData? = null
    /**
     * Casts and profiles start with the same sort key but are changed separately through
     * setSortAndReset and setProfileSortAndReset.
     */
    private var profileSort: String = sortKeyOf(4)
    private var castSort: String = sortKeyOf(4)
    private var profileFilter: String? = null
    private var castFilter: String? = null
    /**
     * A null cursor means the next collection of profilesFlow loads the first page; castNextCursor
     * works the same way for castsFlow.
     */
    private var profileNextCursor: String? = null
    private var profileNoMore = false
    private var castNextCursor: String? = null
    private var castNoMore = false
    private var profileOffset: Int = 0
    /**
     * The first four profiles of the first page, taken from the cache and then again from the
     * network answer.
     */
    var profiles: List<Profile>? = null
        private set
    private var castOffset: Int = 0
    var title: String? = null
        private set
    /** The subcategory's share link, once known. */
    var keyword: String? = null
        private set

    /**
     * Each profile page passes through this as a mutable list before it is emitted; it is reset
     * after the cached first page is filled.
     */
    private val pagedList = AdFiller(15, 6, defaultAdSlots())

    val scope = TaskScope(viewModelScope)

    /** Reveals a blurred personality type after an ad; made on first use. */
    private val reveal by lazy { ProfileBlurAdViewModel(viewModelScope) }

    fun revealRepo(): ProfileBlurAdViewModel = reveal

    /**
     * The first subscription reacts only to CollectionSaved events whose source ID matches the
     * current subcategory, so saves of other collections are ignored.
     */
    init {
        launch {
            EventBus.subscribe { event ->
                if (event is CollectionSaved && event.sourceID == subCategory?.id()) {
                    setSubCategorySaved(event.isSaved)
                }
            }
        }
        launch { EventBus.subscribe(action = SubCategoryUpdateHandler(this@ProfileListDetailViewModel)) }
    }

    /**
     * Submits the subcategory as a board source, navigates to the returned board ID, then
     * publishes a copy of the current subcategory carrying a Board built locally from that ID and
     * the subcategory name. If subCategory is still null, the published state holds null. On an
     * error result it returns early, and the finally block still clears the loading state.
     */
    fun fetchSubCategory(id: String) {
        launch {
            try {
                commResult.value = ResultState.loading()
                val result = api.submitBoardSource(GroupType.SUBCATEGORY.text, id)
                if (ErrorHandler.isError(result.error)) return@launch
                // Navigation happens before the state update, so the screen is left even if
                // building the copy fails.
                Router.toBoard((result.data as ID).id)
                val detail = subCategory
                subCategoryState.value = ResultState(
                    detail?.copy(
                        board = Board(
                            true,
                            System.currentTimeMillis(),
                            "",
                            "",
                            (result.data as ID).id,
                            null,
                            false,
                            subCategory?.name() ?: "",
                            0,
                            0,
                            0,
                            "none",
                            "direct",
                            null
                        )
                    )
                )
            } catch (e: Throwable) {
                ErrorHandler.report(e)
                AppLogger.error(TAG, e)
            } finally {
                commResult.value = ResultState.idle()
            }
        }
    }

    fun runSearch(id: String?) {
        launch {
            loadCrews(id)
        }
    }

    /**
     * Starts three independent coroutines for detail, share link and crews; they may finish in any
     * order.
     */
    fun submitSearch(id: String) {
        launch { loadDetailCoroutine(id, this@ProfileListDetailViewModel) }
        launch { shareLinkFetcher(id, this@ProfileListDetailViewModel) }
        runSearch(id)
    }

    fun subCategoryOf(): SubCategoryData? = subCategory

    fun subCategoryStateOf(): MutableStateFlow<ResultState<SubCategoryData>> = subCategoryState

    fun setSubCategory(data: SubCategoryData) {
        subCategory = data
        title = data.name()
    }

    fun setKeyword(link: String?) {
        keyword = link
    }

    /**
     * Each collection loads at most one page. Once castNoMore is set, it only emits noMore.
     * Otherwise it emits loadingPage, then the cached first page if any, then the network page.
     * Only casts with a castProfile are kept and counted. For example, 20 results with 3 missing
     * castProfile add 17 to castOffset.
     */
    fun castsFlow(id: String): Flow<PagingState> = flow {
        if (castNoMore) {
            emit(PagingState.noMore())
            return@flow
        }
        emit(PagingState.loadingPage())
        try {
            // The key includes sort and filter, so each combination has its own cached first page.
            val cacheId = "ProfileCastBySubCatId-$id-$castSort-$castFilter"
            val isFirstPage = castNextCursor == null
            // the first page is shown from cache before the network answer arrives
            if (isFirstPage) {
                Cache.cacheLoad<ProfileCastsData>(true, Cache.Type.RESPONSE, cacheId)?.let {
                    emit(PagingState(it.results, LoadState.SUCCESS, reset = true))
                }
            }
            val result = repository.casts(id, castSort, castNextCursor, castFilter)
            if (ErrorHandler.isError(result.error)) {
                emit(PagingState.failed())
                return@flow
            }
            val data = result.data
            // Once set, this stays true until setSortAndReset clears it.
            if (data.cursor.isNoMore) castNoMore = true
            val casts = data.results.filter { it.castProfile != null }
            castOffset += casts.size
            castNextCursor = data.cursor.nextCursor
            emit(
                PagingState(
                    casts,
                    LoadState.fromOffset(castOffset, castNoMore),
                    reset = isFirstPage
                )
            )
            // Only a non-empty first page is cached, and the unfiltered response is stored.
            if (isFirstPage && casts.isNotEmpty()) {
                Cache.storeToCache(result.data, Cache.Type.RESPONSE, cacheId)
            }
        } catch (e: Throwable) {
            emit(PagingState.failed())
            ErrorHandler.report(e)
            AppLogger.error(TAG, e)
        }
    }

    /**
     * Works like castsFlow, with two differences: results are not filtered, and the page list is
     * passed through pagedList before it is emitted. profileOffset counts only the returned users,
     * so slots added by fillAds do not affect it.
     */
    fun profilesFlow(id: String): Flow<PagingState> = flow {
        if (profileNoMore) {
            emit(PagingState.noMore())
            return@flow
        }
        emit(PagingState.loadingPage())
        try {
            val cacheId = "ProfilesBySubCatId-$id-$profileSort-$profileFilter"
            val isFirstPage = profileNextCursor == null
            // the first page is shown from cache before the network answer arrives
            if (isFirstPage) {
                Cache.cacheLoad<ProfileListData>(true, Cache.Type.RESPONSE, cacheId)?.let { data ->
                    val cached = data.results?.toMutableList()?.also {
                        profiles = it.take(4)
                        pagedList.fillAds(it)
                        pagedList.reset()
                    }
                    emit(PagingState(cached, LoadState.SUCCESS, reset = true))
                }
            }
            val result = repository.profiles(id, profileSort, profileNextCursor, profileFilter)
            if (ErrorHandler.isError(result.error)) {
                emit(PagingState.failed())
                return@flow
            }
            val data = result.data
            if (data.cursor.isNoMore) profileNoMore = true
            val users = data.results ?: emptyList()
            profileOffset += users.size
            // This test also treats an empty cursor as the start, while isFirstPage above checks
            // only for null.
            if (profileNextCursor.isNullOrEmpty()) profiles = users.take(4)
            profileNextCursor = data.cursor.nextCursor
            val list = users.toMutableList()
            pagedList.fillAds(list)
            emit(
                PagingState(
                    list,
                    LoadState.fromOffset(profileOffset, profileNoMore),
                    reset = isFirstPage
                )
            )
            // As with casts, only a non-empty first page is written back to the cache under the
            // same key.
            if (isFirstPage && list.isNotEmpty()) {
                Cache.storeToCache(result.data, Cache.Type.RESPONSE, cacheId)
            }
        } catch (e: Throwable) {
            emit(PagingState.failed())
            ErrorHandler.report(e)
            AppLogger.error(TAG, e)
        }
    }

    /**
     * Touches only the casts state. Call it before collecting castsFlow again so that collection
     * starts from the first page with the new sort and filter.
     */
    fun setSortAndReset(sort: String, filter: String?) {
        this.castSort = sort
        this.castFilter = filter
        this.castNextCursor = null
        this.castNoMore = false
        this.castOffset = 0
    }

    /**
     * Profile counterpart of setSortAndReset; it leaves profiles and pagedList as they are until
     * the next first page arrives.
     */
    fun setProfileSortAndReset(sort: String, filter: String?) {
        this.profileSort = sort
        this.profileFilter = filter
        this.profileNextCursor = null
        this.profileNoMore = false
        this.profileOffset = 0
    }

    /**
     * Publishes the cached ranking first, then the network one, using the same pipeline for both.
     * The state is SUCCESS when at least one Profile survives the filter and flattening, otherwise
     * EMPTY. An error result is thrown by throwIfError and ends in setError.
     */
    suspend fun loadCrews(id: String?) {
        val cacheId = "ProfileCrewsBySubCatId_$id"
        try {
            rankResult.setLoading()
            Cache.cacheLoad<ProfileCrewData>(true, Cache.Type.RESPONSE, cacheId)?.let { data ->
                val list = data.results.asSequence()
                    .filter(HasProfilesFilter)
                    .flatMap(CrewItemsMapper)
                    .toList()
                val loadState =
                    if (list.any { it is Profile }) LoadState.SUCCESS
                    else LoadState.EMPTY
                rankResult.value = ResultState(list, loadState)
            }
            val rank = repository.crews(id)
            ErrorHandler.throwIfError(rank.error)
            val list = rank.data.results.asSequence()
                .filter(HasProfilesFilter)
                .flatMap(CrewItemsMapper)
                .toList()
            val loadState = if (list.any { it is Profile }) LoadState.SUCCESS
            else LoadState.EMPTY
            rankResult.value = ResultState(list, loadState)
            // Unlike the paging flows, the response is cached even when the resulting list is
            // empty.
            Cache.storeToCache(rank.data, Cache.Type.RESPONSE, cacheId)
        } catch (e: Throwable) {
            AppLogger.error(TAG, e)
            rankResult.setError()
        }
    }

    /**
     * Updates optimistically: the detail is marked saved and published before the request is sent.
     * On an error result the flag is rolled back, republished and loadState becomes ERROR. On
     * success loadState becomes SUCCESS and a CollectionSaved event is posted. A completion
     * handler is attached to the job as well.
     */
    fun saveSubCategory(detail: SubCategoryData) {
        // The same detail object is mutated in place and published again, so holders of that
        // instance see the change too.
        detail.updateSavedByMe(true)
        subCategoryState.value = ResultState.success(detail)
        launch {
            val result = boardApi.saveSubCategory(userContext.userId, SubCatID(detail.id()))
            if (ErrorHandler.isError(result.error)) {
                detail.updateSavedByMe(false)
                subCategoryState.value = ResultState.success(detail)
                loadState.value = LoadState.ERROR
                return@launch
            }
            loadState.value = LoadState.SUCCESS
            EventBusPoster.post(
                CollectionSaved(
                    GroupType.SUBCATEGORY.text,
                    detail.id(),
                    null,
                    true,
                    true,
                    false
                )
            )
        }.invokeOnCompletion(SaveFailureHandler(detail, this))
    }

    /**
     * Does nothing when no detail is loaded. The item is mutated in place, so a new timestamp
     * token is set to make the copied state unequal to the old one; StateFlow skips equal values
     * and would otherwise not emit.
     */
    fun setSubCategorySaved(saved: Boolean) {
        val item = subCategoryState.value.result ?: return
        trackSaved(saved)
        subCategoryState.value = subCategoryState.value.copy(
            result = item.apply { updateSavedByMe(saved) },
            token = System.currentTimeMillis()
        )
    }
}
