/*
 * Backs the home trending and search screen by turning a server-provided tab list into per-section
 * state. Each refresh fetches the tabs, then loadTabs starts one child job for every known tab
 * type present and resets the sections of absent types, so the screen only shows what the list
 * names. Results go to separate flows: paged profiles and planets, a heading count, a UI state for
 * categories, and a stable state for the other sections. Each job writes its own field, and the
 * loading flag stays true until every job for the latest tab list has finished.
 */
package pdb.app.search.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.launch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.withContext
import pdb.app.base.common.Cache
import pdb.app.common.UserViewModel
import pdb.app.network.bean.Image
import pdb.app.repo.typology.ChemistryTabData
import pdb.app.repo.typology.HeadingCount
import pdb.app.repo.typology.PersonalityTabData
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
import pdb.app.network.ServiceFactory
import unnamed.AppLog
import unnamed.CategoryApi
import unnamed.MmkvStore
import unnamed.PagedData
import unnamed.PagedResultStable
import unnamed.PlanetApi
import unnamed.TypologyApi
import unnamed.UserApi
import unnamed.categoriesFlow
import unnamed.empty
import unnamed.getApi
import unnamed.handleErrors
import unnamed.hasFailed
import unnamed.idle
import unnamed.planetsFlow
import unnamed.throwIfFailed

class HomeTrendingSearchViewModel : UserViewModel() {

    companion object {

        /**
         * Lives on the companion, so it outlives this instance and is shared with later ones;
         * createCategoryFlow writes the newest categories here, and the trendingProfiles job reads
         * them to show categories before any new category load has finished.
         */
        var sharedList : List<*>? = null
    }

    /**
     * Tracks only the tab-loading coroutine, so refresh can cancel the previous load and every job
     * it started; the heading-count coroutine is not tracked and is never cancelled here.
     */
    private var loadJob: Job? = null

    private val typologyApi by lazy { ServiceFactory.retrofit().create(TypologyApi::class.java) }

    val categoryApi by lazy { ServiceFactory.retrofit().create(CategoryApi::class.java) }

    private val profilesState = MutableStateFlow(PagedData())

    val profilesFlow: StateFlow<PagedData> = profilesState

    /**
     * Zero counts until refresh loads the cached values, which happens right after init.
     */
    private val headingState = MutableStateFlow(HeadingCount(0, 0))

    val headingFlow: StateFlow<HeadingCount> = headingState

    /**
     * Set true synchronously by refresh and set false once the tab jobs are joined or the tabs
     * flow throws.
     */
    private val loadingLiveData = MutableLiveData(false)

    val loadingData: LiveData<Boolean> = loadingLiveData


    private val planetsState = MutableStateFlow(PagedData.empty())
    val planetsFlow: StateFlow<PagedData> = planetsState

    /**
     * Changed through updateUiState, which reads the current value and writes back the result.
     */
    private val uiState = MutableStateFlow(UiState())

    val uiFlow: StateFlow<UiState> = uiState

    // Stable state.
    private val stableState = MutableStateFlow(StableUiState())

    /**
     * Exposed as a plain Flow, so callers can only collect it. Since a StateFlow skips values
     * equal to the current one, the forceNotify timestamp makes a pull refresh emit even when
     * every section is unchanged.
     */
    val stableFlow: Flow<StableUiState>
        get() = stableState

    init {
        refresh(false)
        launch {
            // Refreshes when the signed-in user changes to a different non-null id. drop(1) skips
            // the first value because the init block has already loaded once, and signing out (a null
            // id) is filtered out rather than triggering a load.
            userRepository().currentUserFlow()
                .distinctUntilChanged()
                .map { it?.id }
                .distinctUntilChanged()
                .drop(1)
                .filterNotNull()
                .mapLatest { it }
                .collectLatest { refresh(false) }
        }
    }

    fun refresh(fromPull: Boolean) {
        loadingLiveData.value = true

        loadJob?.cancel()
        // loadTabs runs with this coroutine as its receiver, so its jobs are children of loadJob.
        // A new tabs emission cancels only the wait in collectLatest, and the previous jobs keep
        // running until loadJob itself is cancelled.
        loadJob = launch {
            typologyApi.tabsFlow(fromPull)
                .filterNotNull()
                .onEach {
                    if (fromPull) updateStableState { copy(forceNotify = System.currentTimeMillis()) }
                }
                .map { tabData -> loadTabs(fromPull, tabData) }
                .catch { loadingLiveData.value = false }
                .collectLatest { jobs ->
                    jobs.joinAll()
                    loadingLiveData.value = false
                }
        }

        launch {

            try {
                val mmkv = MmkvStore.defaultMmkv()
                // Shows the cached counts and background URL at once; a missing URL becomes an
                // Image with an empty string.
                headingState.value = HeadingCount(mmkv.decodeInt("summaryHeadingProfileCount"),mmkv.decodeInt("summaryHeadingBoardCount"),Image(mmkv.decodeString("homeBlurBgUrl")?:""))
                val r = typologyApi.summaryHeadingCount()
                // On failure the cached values stay both on screen and in storage.
                if (r.error.hasFailed()) {
                    return@launch
                }
                // Saved so that the next refresh can show these values before the network answers.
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
     * Reloads makeFriends only when that section already holds data, collecting on the IO
     * dispatcher and writing each emitted result into the stable state.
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
     * MutableStateFlow.update retries the lambda on the newest value if another thread wrote in
     * between, so tab jobs running in parallel on IO threads keep each other's field changes.
     */
    private fun updateStableState(u: StableUiState.() -> StableUiState) {
        stableState.update { it.u() }
    }

    /**
     * Load individual tabs after the tabs API returned the entire tabs list.
     *
     * @param fromPull Whether the load was started by a pull to refresh.
     * @param tabData The tabs list.
     */
    private fun CoroutineScope.loadTabs(
        fromPull: Boolean,
        tabData: PersonalityTabData
    ) : List<Job> {
        // Using a set removes duplicate types. Unknown types are ignored, and each branch below
        // either starts a job or resets its section. For example, tabs [chemistry, footer] give
        // two jobs, while planets and profiles become empty and quizzes, wiki and makeFriends
        // become idle.
        val tabTypes = tabData.tabs.map(Tab::type).toSet()

        val resultJobs = mutableListOf<Job>()

        if (tabTypes.contains("chemistry")) {

            resultJobs += async(Dispatchers.IO) {
                // Any exception in this block is caught by runCatching, so the job still completes
                // normally and chemistryTabData keeps its previous value.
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
                        // The label comes from the first tab of type nearby, which must exist
                        // because this branch only runs when that type is present.
                        copy(nearbySummaryData = data.copy(name = tabData.tabs.firstOrNull { it.type == "nearby" }?.name))
                    }
                }
            }
        }
        if (tabTypes.contains("planets")) {
            resultJobs += async(Dispatchers.IO) {
                // Each emission replaces the planets page; handleErrors is applied before
                // collecting.
                PlanetApi.planetsFlow(ServiceFactory.retrofit().create(PlanetApi::class.java))
                    .handleErrors()
                    .collect { planetsState.value = it }
            }
        } else
            planetsState.value = PagedData.empty()


        if (tabTypes.contains("trendingProfiles")) {
            resultJobs += async(Dispatchers.IO) {
                // Shows the categories from an earlier category load, even one made by another
                // instance, before the profiles stream starts.
                sharedList?.let { categories ->
                    updateUiState {
                        copy(
                            categories = categories
                        )
                    }
                }
                typologyApi.trendingProfilesFlow(fromPull)
                    .collectLatest { profilesState.value = it }

            }
        } else
            profilesState.value = PagedData.empty()

        if (tabTypes.contains("quizzes")) {
            // No dispatcher is given, so this job runs in the context of the tab-loading
            // coroutine, as do the wiki, categories, footer and makeFriends jobs.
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
                // The categories are written as a side effect inside createCategoryFlow's map, so
                // this job only has to collect the flow.
                createCategoryFlow().handleErrors().collect()
            }
        } else
            updateUiState { copy(categories = emptyList<Any>()) }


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
                    val key = "/api/v2/summary/personality_area"

                    withContext(Dispatchers.IO){
                        // Cached data is shown first; a successful network result then replaces it
                        // and overwrites the cache under the same key, while a failure leaves the
                        // cached list in place.
                        Cache.read<List<TodayPersonalityData>>(true, Cache.Type.RESPONSE, key)
                    }?.let {
                        updateStableState { copy(todayPersonalityData = it) }
                    }

                    val r = typologyApi.personalityArea()
                    r.error.throwIfFailed()
                    val results = r.data.results

                    updateStableState { copy(todayPersonalityData = results) }
                    Cache.save(results, Cache.Type.RESPONSE, key)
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


        // An empty list means joinAll returns at once, so the loading flag clears right away when
        // the tab list names no known type.
        return resultJobs
    }

    /**
     * This is a plain read then write rather than MutableStateFlow.update.
     */
    private fun updateUiState(u: UiState.() -> UiState) {
        uiState.value = uiState.value.u()
    }

    /**
     * The map emits Unit, and its real work is storing the list in sharedList and in the UI state.
     */
    private fun createCategoryFlow() = CategoryApi.categoriesFlow(categoryApi, null)
        .map { categories ->
            sharedList = categories
            updateUiState { copy(categories = categories) }
        }

    /**
     * Equality of this data class decides whether stableFlow emits. tabs, loadState and search are
     * never assigned in this class, so they keep their defaults.
     */
    data class StableUiState(
        val quizzesData: PagedResultStable<PagedData> = PagedResultStable.idle(),
        val learningData: PagedResultStable<PagedData> = PagedResultStable.idle(),
        val footers: PagedResultStable<PagedData> = PagedResultStable.idle(),
        val makeFriends: PagedResultStable<PagedData> = PagedResultStable.idle(),
        val tabs: PagedResultStable<PagedData> = PagedResultStable.idle(),
        val todayPersonalityData: List<TodayPersonalityData>? = null,
        val loadState: PagedResultStable<Int> = PagedResultStable.idle(),
        val forceNotify : Long = 0L,
        val chemistryTabData: ChemistryTabData? = null,
        val nearbySummaryData: NearbySummaryData? = null,
        val search: TypologyTabSearch? = null,
        val searchEntrances: List<Any>? = null
    )

    /**
     * A null categories value means no category data has arrived yet, while an empty list means
     * the tab list had no categories tab; the two entrance flags are never set here.
     */
    data class UiState(
        val categories: List<*>? = null,
        val showBubbleEntrance: Boolean? = null,
        val showAirPlaneEntrance: Boolean? = null
    )

}
