/*
 * Backs the home trending and search screen. refresh() fetches the tab list, stores it, and passes
 * it to loadTabs, which starts one job for each tab type present and resets the fields of some
 * absent types. Results go into several state flows: stableState for most sections, uiState for
 * categories, and separate flows for profiles, heading counts and planets. The screen reads these
 * flows through the accessor methods. A new refresh cancels the previous tab pipeline. The loading
 * LiveData stays true until every job from the latest tab list has finished. Heading counts, the
 * personality area and trending profiles first show locally saved data, then replace it with the
 * network answer.
 */
package pdb.app.search.home

import android.os.SystemClock
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.launch
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.withContext
import pdb.app.base.common.Cache
import pdb.app.common.UserViewModel
import pdb.app.network.Result
import pdb.app.network.bean.Image
import pdb.app.personality.api.PlanetsData
import pdb.app.repo.typology.ChemistryTabData
import pdb.app.repo.typology.DiscoverTabsData
import pdb.app.repo.typology.HeadingCount
import pdb.app.repo.typology.PersonalityTabData
import pdb.app.repo.typology.ProfileGroup
import pdb.app.repo.typology.SearchEntrance
import pdb.app.repo.typology.BannerFooter
import pdb.app.repo.typology.LearningData
import pdb.app.repo.typology.MakeFriendsData
import pdb.app.repo.typology.QuizzesData
import pdb.app.repo.typology.chemistryTab
import pdb.app.repo.typology.personalityArea
import pdb.app.repo.typology.summaryHeadingCount
import pdb.app.repo.typology.Tab
import pdb.app.repo.typology.TodayPersonalityData
import pdb.app.repo.typology.TypologyTabSearch
import pdb.app.repo.typology.discoverFlow
import pdb.app.repo.typology.footersFlow
import pdb.app.repo.typology.learningFlow
import pdb.app.repo.typology.makeFriendsFlow
import pdb.app.repo.typology.quizzesFlow
import pdb.app.repo.typology.tabsFlow
import pdb.app.repo.typology.trendingProfilesFlow
import pdb.app.repo.user.NearbySummaryData
import pdb.app.search.result.RecommendCategoryFlow
import pdb.app.network.ServiceFactory
import unnamed.AppLog
import unnamed.CategoryApi
import unnamed.MmkvStore
import unnamed.NearbyUsersApi
import unnamed.PagedData
import unnamed.PagedResultStable
import unnamed.AdapterItem
import unnamed.PersonalityApi
import unnamed.appGson
import unnamed.asColdFlow
import unnamed.planets
import unnamed.Resource
import unnamed.SummaryApi
import com.google.gson.reflect.TypeToken
import unnamed.UserApi
import unnamed.categoriesFlow
import unnamed.getApi
import unnamed.handleErrors
import unnamed.hasError
import unnamed.orIfEmpty
import unnamed.throwIfFailed

class HomeTrendingSearchViewModel : UserViewModel() {

    companion object {

        /**
         * Lives in the companion, so it outlives any one view model instance. createCategoryFlow
         * writes the latest categories here. The trendingProfiles branch of loadTabs copies them
         * into uiState before its own fetch.
         */
        var sharedList : List<AdapterItem>? = null

        private const val TAG = "HomeTrendingSearchVM"

        /**
         * Lets code outside the class change the stable state. It forwards to the private
         * updateStableState, so the change uses the same retried update as the class's own
         * changes.
         */
        fun applyStableUpdate(model: HomeTrendingSearchViewModel, u: (StableUiState) -> StableUiState) =
            model.updateStableState(u)

        /**
         * Runs loadTabs in the given scope from outside the class. isFirstLoad is inverted into
         * fromPull, so a first load (true) runs as a non-pull load (false). Joining the returned
         * deferreds waits for every tab.
         */
        fun loadTabsFor(
            model: HomeTrendingSearchViewModel,
            scope: CoroutineScope,
            isFirstLoad: Boolean,
            tabData: PersonalityTabData
        ): List<Deferred<*>> = with(model) { scope.loadTabs(!isFirstLoad, tabData) }
    }

    /**
     * Holds the running tab pipeline. refresh cancels it before launching a new one, so a newer
     * refresh replaces the old collectors rather than running beside them.
     */
    private var loadJob: Job? = null

    private val trendingProfilesRepository by lazy { ServiceFactory.retrofit().create(SummaryApi::class.java) }

    /**
     * Holds the loading, success or error state written by loadTrendingProfiles. It starts as
     * loading. On error it keeps the data that was last shown.
     */
    val trendingProfilesState = MutableStateFlow<Resource<List<ProfileGroup>>>(Resource.loading())

    /**
     * loadTrendingProfiles checks this before the cache file. It resets the field to null once it
     * has read a list from either source, so a list stored here serves at most one load.
     */
    private var cachedProfileGroups: List<ProfileGroup>? = null

    private val typologyApi by lazy { ServiceFactory.retrofit().create(SummaryApi::class.java) }

    val categoryApi by lazy { ServiceFactory.retrofit().create(CategoryApi::class.java) }

    /**
     * Holds the trending profile groups of the trendingProfiles tab. loadTabs resets it to an
     * empty list when the tab list has no such tab.
     */
    private val profilesState = MutableStateFlow<List<ProfileGroup>>(emptyList())

    val profilesFlow: StateFlow<List<ProfileGroup>> = profilesState

    /**
     * Starts at zero counts. refresh first replaces it with the values saved in MMKV by the last
     * successful summary call, then with the fresh response.
     */
    private val headingState = MutableStateFlow(HeadingCount(0, 0))

    val headingFlow: StateFlow<HeadingCount> = headingState

    /**
     * Set to true as soon as refresh is called. It goes back to false when all tab jobs finish or
     * when the tabs flow throws.
     */
    private val loadingLiveData = MutableLiveData(false)

    val loadingData: LiveData<Boolean> = loadingLiveData


    /**
     * loadTabs resets this to null whenever the tab list has no planets tab.
     */
    internal val planetsState = MutableStateFlow<PlanetsData?>(null)
    val planetsFlow: StateFlow<PlanetsData?> = planetsState

    private val uiState = MutableStateFlow(UiState())

    val uiFlow: StateFlow<UiState> = uiState

    // Stable state.
    private val stableState = MutableStateFlow(StableUiState())

    val stableFlow: Flow<StableUiState>
        get() = stableState

    /**
     * Holds the latest tab list from the tabs API. It stays null until the first emission, and
     * personalityTabs filters that null out.
     */
    private val tabsState = MutableStateFlow<PersonalityTabData?>(null)

    /**
     * reload and load both forward to refresh; reload is the non-pull case.
     */
    fun reload() = refresh(false)

    fun load(fromPull: Boolean) = refresh(fromPull)

    fun isRefreshing(): LiveData<Boolean> = loadingData

    fun uiState(): Flow<StableUiState> = stableState

    fun personalityTabs(): Flow<PersonalityTabData> = tabsState.filterNotNull()

    fun trendingProfiles(): Flow<List<ProfileGroup>> = profilesFlow

    /**
     * Emits the background image of each heading value, including the one rebuilt from MMKV before
     * the network answers.
     */
    fun coverImage(): Flow<Image?> = headingFlow.map { it.backgroundImage }

    fun categories(): Flow<List<AdapterItem>> = uiFlow.map { it.categories.orEmpty() }

    /** The recommended categories as the grid lists them: a header, the categories, a view-all tile. */
    fun recommendCategories(): Flow<List<Any>> =
        RecommendCategoryFlow(flow { emit(categoryApi.getCategories(null).data) }).handleErrors()

    init {
        refresh(false)
        // refresh returns at once after launching its own jobs. So this collector is free to react
        // to the next id change while a load is still running.
        launch {
            // Refreshes when the signed-in user changes to a different non-null id. drop(1) skips
            // the first value because the init block has already loaded once, and signing out (a null
            // id) is filtered out rather than triggering a load.
            userContext.ensureUserInfo().asColdFlow()
                .map { it?.id }
                .distinctUntilChanged()
                .drop(1)
                .filterNotNull()
                .mapLatest { it }
                .collectLatest { refresh(false) }
        }
    }

    /**
     * Sets the loading flag synchronously, then launches two independent coroutines: the tab
     * pipeline and the heading-count load. With fromPull true, the pull flag is passed to tabsFlow
     * and trendingProfilesFlow. forceNotify is also stamped with the current time.
     */
    fun refresh(fromPull: Boolean) {
        loadingLiveData.value = true

        // Stops the previous pipeline's collectors so their results stop arriving after the new
        // load has begun. The heading-count launch below is not tracked here.
        loadJob?.cancel()
        loadJob = launch {
            typologyApi.tabsFlow(fromPull)
                .filterNotNull()
                .onEach {
                    // The tab list is stored before loadTabs runs. So personalityTabs observers
                    // get the list even when a single tab job fails.
                    tabsState.value = it
                    // A StateFlow drops values equal to the current one. The new timestamp makes
                    // the copied StableUiState unequal, so it emits after a pull even if no other
                    // field changed.
                    if (fromPull) updateStableState { copy(forceNotify = System.currentTimeMillis()) }
                }
                .map { tabData -> loadTabs(fromPull, tabData) }
                .catch { loadingLiveData.value = false }
                .collectLatest { jobs ->
                    jobs.joinAll()
                    // This line runs only after every job for this tab list has finished. If the
                    // tabs flow emits again first, collectLatest cancels this wait, and the flag
                    // stays true until the newer jobs end.
                    loadingLiveData.value = false
                }
        }

        launch {

            try {
                val mmkv = MmkvStore.defaultMmkv()
                // Shows the last saved counts and image at once. A missing image URL becomes an
                // empty string here.
                headingState.value = HeadingCount(mmkv.decodeInt("summaryHeadingProfileCount"),mmkv.decodeInt("summaryHeadingBoardCount"),Image(mmkv.decodeString("homeBlurBgUrl")?:""))
                val r = typologyApi.summaryHeadingCount()
                // On an error response the saved values stay on screen, and nothing is written
                // back.
                if (r.error.hasError()) {
                    return@launch
                }
                // Uses the same keys as the read above, so the next refresh starts from these
                // numbers. A missing background image is saved as an empty string.
                mmkv.encode("summaryHeadingProfileCount",r.data.personalities)
                mmkv.encode("summaryHeadingBoardCount",r.data.fandoms)
                mmkv.encode("homeBlurBgUrl",r.data.backgroundImage?.picURL?:"")
                headingState.value = r.data
            } catch (delayEx: Throwable) {
                AppLog.e(TAG, delayEx)
            }
        }
    }

    /**
     * Collects the make-friends flow on the IO dispatcher only when the stable state already holds
     * make-friends data. Otherwise the call does nothing.
     */
    fun loadDeferredData() {
        if (stableState.value.makeFriends.data != null) {
            launch {
                withContext(Dispatchers.IO) {
                    typologyApi.makeFriendsFlow().handleErrors()
                        .collectLatest { updateStableState { copy(makeFriends = it) } }
                }
            }
        }
    }

    /**
     * MutableStateFlow.update retries the lambda until its compare-and-set succeeds. So loadTabs
     * jobs that change different fields at the same time keep each other's changes.
     */
    private fun updateStableState(u: StableUiState.() -> StableUiState) {
        stableState.update { it.u() }
    }

    internal fun updateState(u: (StableUiState) -> StableUiState) = updateStableState(u)

    /**
     * Load individual tabs after the tabs API returned the entire tabs list.
     *
     * @param fromPull Whether the load was started by a pull to refresh.
     * @param tabData The tabs list.
     */
    private fun CoroutineScope.loadTabs(
        fromPull: Boolean,
        tabData: PersonalityTabData
    ) : List<Deferred<*>> {
        // Only the set of type strings matters here. A type listed twice still starts one job.
        val tabTypes = tabData.tabs.map(Tab::type).toSet()

        val resultJobs = mutableListOf<Deferred<*>>()

        // Each tab type follows the same pattern: if present, add a job; if absent, reset its
        // field. The chemistry and nearby branches have no reset, so their last values stay when
        // the tab disappears.
        if (tabTypes.contains("chemistry")) {

            resultJobs += async(Dispatchers.IO) {
                // runCatching keeps an exception inside this block, so the async job does not fail
                // the enclosing scope the other tab jobs share. A failed call leaves the previous
                // chemistry data in place.
                runCatching {
                val r = typologyApi.chemistryTab()
                r.error.throwIfFailed(false)
                val data = r.data
                updateStableState { copy(chemistryTabData = data) }
                }
            }
        }

        if (tabTypes.contains("nearby")) {
            resultJobs += async(Dispatchers.IO) {
                runCatching {
                val r = getApi(UserApi::class.java) { it.nearbySummary() }
                r.error.throwIfFailed(false)
                val data = r.data
                updateStableState {
                    // The title comes from the tab entry of type nearby. The !! holds because this
                    // branch runs only when that type is in tabTypes.
                    copy(nearbySummaryData = data.copy(title = tabData.tabs.firstOrNull { it.type == "nearby" }!!.title))
                }
                }
            }
        }
        if (tabTypes.contains("planets")) {
            resultJobs += async(Dispatchers.IO) {
                // collect keeps this job open until the planets flow completes, so refresh's
                // loading flag waits for it too.
                PersonalityApi.planets(ServiceFactory.retrofit().create(PersonalityApi::class.java))
                    .handleErrors()
                    .collect { planetsState.value = it }
            }
        } else
            planetsState.value = null


        if (tabTypes.contains("trendingProfiles")) {
            resultJobs += async(Dispatchers.IO) {
                // Shows the categories from the last category load before the profiles arrive.
                // This works even on a new view model, since sharedList lives in the companion.
                sharedList?.let { categories ->
                    updateUiState {
                        copy(
                            categories = categories
                        )
                    }
                }
                // fromPull is passed to the flow unchanged. collectLatest cancels work on an older
                // list when a newer one arrives.
                typologyApi.trendingProfilesFlow(fromPull)
                    .collectLatest { profilesState.value = it }

            }
        } else
            profilesState.value = emptyList()

        if (tabTypes.contains("quizzes")) {
            // These async calls have no dispatcher argument, so they run on the dispatcher of the
            // enclosing scope.
            resultJobs += async {
                typologyApi.quizzesFlow().handleErrors()
                    .collectLatest { updateStableState { copy(quizzesData = it) } }
            }
        } else
            updateStableState { copy(quizzesData = PagedResultStable.idle()) }


        if (tabTypes.contains("wiki")) {

            resultJobs += async {
                typologyApi.learningFlow().handleErrors()
                    .collectLatest { updateStableState { copy(learningData = it) } }
            }

        } else
            updateStableState { copy(learningData = PagedResultStable.idle()) }


        if (tabTypes.contains("categories")) {
            resultJobs += async {
                // collect() runs the flow only for the side effects in createCategoryFlow's map,
                // which store the list in sharedList and uiState.
                createCategoryFlow().handleErrors().collect()
            }
        } else
            updateUiState { copy(categories = emptyList()) }


        if (tabTypes.contains("footer")) {
            resultJobs += async {
                typologyApi.footersFlow().handleErrors()
                    .collectLatest { updateStableState { copy(footers = it) } }
            }
        } else
            updateStableState { copy(footers = PagedResultStable.idle()) }

        if (tabTypes.contains("makeFriends")) {
            resultJobs += async {
                typologyApi.makeFriendsFlow().handleErrors()
                    .collectLatest { updateStableState { copy(makeFriends = it) } }
            }
        } else
            updateStableState { copy(makeFriends = PagedResultStable.idle()) }


        if (tabTypes.contains("personalityArea")) {
            resultJobs += async(Dispatchers.IO) {
                runCatching {
                    // The same key is used for reading and for storing, so the next load finds
                    // this response.
                    val key = "/api/v2/summary/personality_area"

                    // Shows a cached list, if there is one, before the network call. A cache miss
                    // leaves the current value.
                    withContext(Dispatchers.IO){
                        Cache.cacheLoad<List<TodayPersonalityData>>(true, Cache.Type.RESPONSE, key)
                    }?.let {
                        updateStableState { copy(todayPersonalityData = it) }
                    }

                    val r = typologyApi.personalityArea()
                    // On failure, runCatching ends the block here. The cached list stays shown and
                    // nothing is stored.
                    r.error.throwIfFailed()
                    val results = r.data.results

                    updateStableState { copy(todayPersonalityData = results) }
                    // The state is updated before storing, so a failure while storing does not
                    // stop the fresh list from being shown.
                    Cache.storeToCache(results, Cache.Type.RESPONSE, key)
                }
            }
        } else
            updateStableState { copy(todayPersonalityData = null) }


        if (tabTypes.contains("discover")) {
            resultJobs += async(Dispatchers.IO) {
                typologyApi.discoverFlow()
                    .collectLatest {
                        updateStableState { copy(searchEntrances = it) }
                    }
            }
        } else {
            updateStableState { copy(searchEntrances = null) }
        }


        return resultJobs
    }

    /**
     * Unlike updateStableState, this reads the current value and then writes the result, without a
     * compare-and-set retry.
     */
    private fun updateUiState(u: UiState.() -> UiState) {
        uiState.value = uiState.value.u()
    }

    /**
     * The map returns Unit after its side effects, so the resulting flow carries no data. Callers
     * collect it only to run those effects.
     */
    private fun createCategoryFlow() = categoriesFlow(categoryApi, null)
        .map { categories ->
            sharedList = categories
            updateUiState { copy(categories = categories) }
        }

    /**
     * Immutable snapshot of most home sections; every change is a copy. The reset branches of
     * loadTabs write the same idle or null values used as defaults, so a section dropped from the
     * tab list looks like one never loaded.
     */
    data class StableUiState(
        val quizzesData: PagedResultStable<QuizzesData> = PagedResultStable.idle(),
        val learningData: PagedResultStable<LearningData> = PagedResultStable.idle(),
        val footers: PagedResultStable<List<BannerFooter>?> = PagedResultStable.idle(),
        val makeFriends: PagedResultStable<MakeFriendsData?> = PagedResultStable.idle(),
        val tabs: PagedResultStable<PagedData> = PagedResultStable.idle(),
        val todayPersonalityData: List<TodayPersonalityData>? = null,
        val loadState: PagedResultStable<Int> = PagedResultStable.idle(),
        val forceNotify : Long = 0L,
        val chemistryTabData: ChemistryTabData? = null,
        val nearbySummaryData: NearbySummaryData? = null,
        val search: TypologyTabSearch? = null,
        val searchEntrances: List<SearchEntrance>? = null,
        val discoverTabs: List<SearchEntrance> = emptyList()
    )

    /**
     * A null category list means it has not been set yet. An absent categories tab sets it to an
     * empty list.
     */
    data class UiState(
        val categories: List<AdapterItem>? = null,
        val showBubbleEntrance: Boolean? = null,
        val showAirPlaneEntrance: Boolean? = null
    )

    /**
     * Each of these function objects returns a copy of the state with one field replaced, ready to
     * pass to updateStableState. This one nulls todayPersonalityData.
     */
    object ClearStateUpdate : (StableUiState) -> StableUiState {
        override fun invoke(state: StableUiState) = state.copy(todayPersonalityData = null)
    }

    class SetTodayPersonalityUpdate(
        private val todayPersonalityData: List<TodayPersonalityData>,
    ) : (StableUiState) -> StableUiState {
        override fun invoke(state: StableUiState) = state.copy(todayPersonalityData = todayPersonalityData)
    }

    /**
     * Empties discoverTabs. SetDiscoverTabsUpdate below fills it from the tabs of a
     * DiscoverTabsData.
     */
    object ClearDiscoverTabsUpdate : (StableUiState) -> StableUiState {
        override fun invoke(state: StableUiState) = state.copy(discoverTabs = emptyList())
    }

    class SetDiscoverTabsUpdate(
        private val data: DiscoverTabsData,
    ) : (StableUiState) -> StableUiState {
        override fun invoke(state: StableUiState) = state.copy(discoverTabs = data.tabs)
    }

    /**
     * Applies SetDiscoverTabsUpdate through the retried compare-and-set update.
     */
    suspend fun collectDiscoverTabs(data: DiscoverTabsData) {
        updateStableState(SetDiscoverTabsUpdate(data))
    }

    /**
     * Supplies the nearby title when none is found; it is passed to orIfEmpty as a () -> String.
     */
    object NearbyBffsTitle : () -> String {
        override operator fun invoke() = "NearBy BFFs"
    }

    class SetNearbySummaryUpdate(
        private val summaryData: NearbySummaryData,
        private val tabData: PersonalityTabData
    ) : (StableUiState) -> StableUiState {
        /**
         * Builds a new NearbySummaryData from the response's users and fake values and a title
         * from the nearby tab entry. A missing entry gives null through the safe call, which is
         * passed to orIfEmpty rather than failing as the !! in loadTabs would.
         */
        override fun invoke(state: StableUiState): StableUiState {
            val users = summaryData.users
            val title = tabData.tabs.firstOrNull { it.type == "nearby" }?.title.orIfEmpty(NearbyBffsTitle)
            val fake = summaryData.fake
            return state.copy(nearbySummaryData = NearbySummaryData(users, title, fake))
        }
    }
    
    suspend fun fetchNearbySummary(api: NearbyUsersApi): Result<NearbySummaryData?> {
        return api.getNearbySummary()
    }
    
    inner class PlanetsCollector(
        private val model: HomeTrendingSearchViewModel,
    ) : FlowCollector<PlanetsData> {
        /**
         * Forwards each planets value to the model's collectPlanetsData.
         */
        override suspend fun emit(value: PlanetsData) { model.collectPlanetsData(value) }
    }

    // Unless pulled to refresh, shows cached profiles first, then loads fresh ones and caches them.
    suspend fun loadTrendingProfiles(fromPull: Boolean) {
        if (!fromPull) {
            trendingProfilesState.value = Resource.loading()
            var list = cachedProfileGroups
            if (list == null) {
                // Checks memory first, then the LRU response cache, under the same key that the
                // network branch below stores with.
                list = loadProfileGroupsFromCache(true, Cache.Type.RESPONSE, "home_trending_profiles")
            }
            if (list != null) {
                // An empty cached list leaves the state as loading rather than showing success
                // with no items.
                if (list.isNotEmpty()) {
                    trendingProfilesState.value = Resource.success(list)
                }
                cachedProfileGroups = null
            }
        }
        val result = trendingProfilesRepository.getTrendingProfiles()
        if (result.error.hasError(true)) {
            // The error keeps whatever data was last shown, so a cached list survives a failed
            // request. After a pull, this is the data from the previous state.
            trendingProfilesState.value = Resource.error(data = trendingProfilesState.value.data)
            return
        }
        trendingProfilesState.value = Resource.success(result.data.titles)
        // Stored only after a successful response, so the next non-pull load shows these groups
        // first.
        Cache.storeToCache(result.data.titles, Cache.Type.RESPONSE, "home_trending_profiles")
    }
    
}

/**
 * Builds the debug message when invoke runs, not when the object is created. The elapsed time is
 * measured from startTime up to that call.
 */
private class CacheLoadLog(
    private val type: Cache.Type,
    private val filename: String,
    private val startTime: Long,
    private val obj: Any?
) : () -> String {
    override fun invoke(): String {
        val timeEnd = SystemClock.uptimeMillis()
        val time = timeEnd - startTime
        return "loadFromCache $type [$filename] cost = $time, obj = $obj"
    }
}

/**
 * Subclassing TypeToken captures the full generic type List<TodayPersonalityData>, which Gson
 * needs to build list elements of the right class.
 */
private class TodayPersonalityListType : TypeToken<List<TodayPersonalityData>>()

private class ProfileGroupListType : TypeToken<List<ProfileGroup>>()

/**
 * Reads a list from the LRU cache, or from a file in the type's cache directory when withLRU is
 * false, on the IO dispatcher. A read error, a missing entry or JSON that fails to parse all
 * return null.
 */
internal suspend fun loadTodayPersonalityFromCache(
    withLRU: Boolean,
    type: Cache.Type,
    filename: String
): List<TodayPersonalityData>? = withContext(Dispatchers.IO) {
    val startTime = SystemClock.uptimeMillis()
    val data = try {
        if (withLRU) {
            val cache = Cache.getLruCache(type)
            cache.get(filename)
        } else {
            val file = File(Cache.getCacheDir(type), filename)
            // A missing file yields null, and the elvis below turns that into an early null
            // return.
            if (!file.exists()) null
            else file.inputStream().use { String(it.readBytes()) }
        }
    } catch (e: Throwable) {
        AppLog.error("Cache", e)
        return@withContext null
    } ?: return@withContext null
    try {
        // Parsing runs in its own try block, so malformed cached text is logged and returns null
        // instead of throwing to the caller.
        val data = appGson().fromJson<List<TodayPersonalityData>>(data, TodayPersonalityListType().type)
        AppLog.debug("Cache", CacheLoadLog(type, filename, startTime, data))
        data
    } catch (e: Throwable) {
        AppLog.error("Cache", e)
        null
    }
}

/**
 * Follows the same steps as loadTodayPersonalityFromCache, but parses into List<ProfileGroup>.
 * loadTrendingProfiles calls it with the LRU cache.
 */
private suspend fun loadProfileGroupsFromCache(
    withLRU: Boolean,
    type: Cache.Type,
    filename: String
): List<ProfileGroup>? = withContext(Dispatchers.IO) {
    val startTime = SystemClock.uptimeMillis()
    val data = try {
        if (withLRU) {
            val cache = Cache.getLruCache(type)
            cache.get(filename)
        } else {
            val file = File(Cache.getCacheDir(type), filename)
            if (!file.exists()) null
            else file.inputStream().use { String(it.readBytes()) }
        }
    } catch (e: Throwable) {
        AppLog.error("Cache", e)
        return@withContext null
    } ?: return@withContext null
    try {
        val data = appGson().fromJson<List<ProfileGroup>>(data, ProfileGroupListType().type)
        AppLog.debug("Cache", ProfileCacheLoadLog(type, filename, startTime, data))
        data
    } catch (e: Throwable) {
        AppLog.error("Cache", e)
        null
    }
}

/**
 * Builds the same message as CacheLoadLog and is used by loadProfileGroupsFromCache. The time is
 * likewise measured when invoke runs.
 */
private class ProfileCacheLoadLog(
    private val type: Cache.Type,
    private val filename: String,
    private val startTime: Long,
    private val obj: Any?
) : () -> String {
    override fun invoke(): String {
        val timeEnd = SystemClock.uptimeMillis()
        val time = timeEnd - startTime
        return "loadFromCache $type [$filename] cost = $time, obj = $obj"
    }
}
