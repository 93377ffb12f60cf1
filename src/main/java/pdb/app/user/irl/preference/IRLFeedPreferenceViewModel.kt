/*
 * Backs the IRL feed preference page: it loads a tab's filters into UiState rows, keeps the
 * relationship and region rows in step with the user's info, runs a debounced region search and
 * saves changes through UserRepository. The UI reads uiState and pageState, and this class writes
 * them through updateUiState or MutableStateFlow.update. Search requests go into actionEvents but
 * reach the repository only once observeState has started a collector in the view's lifecycle
 * scope. After a successful save, hasChanged is set and notifyChanged posts a TabChangedEvent and
 * clears it, so each save posts at most one event.
 */
package pdb.app.user.irl.preference

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.launch
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pdb.app.base.common.Cache
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showSuccessMessage
import pdb.app.common.UserViewModel
import pdb.app.repo.irl.IRLFilter
import pdb.app.repo.irl.Option
import pdb.app.wording.R
import unnamed.AppContext2
import unnamed.ChangeTracker
import unnamed.ErrorHandler
import unnamed.EventBus
import unnamed.LoadState
import unnamed.LocationEnabledEvent
import unnamed.RepositoryExecutor
import unnamed.TabChangedEvent
import unnamed.UserRepository
import unnamed.createEmptyState
import unnamed.loadIRLFilters
import unnamed.searchRegions
import unnamed.withValue
import unnamed.emptyKeyword
import unnamed.prepared

/**
 * Opted in because debounce and flatMapLatest in observeState are preview and experimental
 * operators.
 */
@OptIn(ExperimentalCoroutinesApi::class, FlowPreview::class)
class IRLFeedPreferenceViewModel : UserViewModel() {
    /**
     * Set to true only by a successful save and cleared by notifyChanged; it decides whether a
     * TabChangedEvent is posted.
     */
    private var hasChanged = false

    /**
     * The running location request; requestLocation cancels it before starting another, so a
     * cancelled request writes no SUCCESS or ERROR after the newer one starts.
     */
    private var locationJob: Job? = null

    /**
     * Watchers started by selectTab; each call cancels the previous pair, so switching tabs never
     * leaves two of them running.
     */
    private var relationshipJob: Job? = null

    private var regionJob: Job? = null

    /**
     * Read by observeState to decide whether a result clears the region search; it is set only
     * through setSearchRequest, not by search or cancelSearch.
     */
    private var searchRequest: SearchChatReq? = null

    fun setSearchRequest(req: SearchChatReq) {
        searchRequest = req
    }

    val mutablePageState = MutableStateFlow(PageState())
    val pageState: StateFlow<PageState> = mutablePageState

    private val mutableUiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = mutableUiState

    // Holds only the latest search request; older pending ones are dropped
    private val actionEvents = MutableSharedFlow<SearchChatReq>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * Emits the emptyKeyword() value flagged as both confirm and cancel. If the previous keyword
     * trims to the same value, distinctUntilChanged in observeState drops it before any search
     * runs.
     */
    fun cancelSearch() {
        actionEvents.tryEmit(SearchChatReq(emptyKeyword(), true, true))
    }

    /**
     * Reloads the tab's filters, then restarts both watchers. combine recomputes the relationship
     * row whenever either the wordings or the relationship type changes, and collect() only keeps
     * it running. collectLatest cancels a RegionLocationHandler that is still running when a newer
     * region arrives.
     */
    fun selectTab(tab: String?) {
        loadTabFilters(tab)
        relationshipJob?.cancel()
        relationshipJob = launch {
            // The relationship row is rebuilt from the configs' wordings and the adult user's type.
            combine(
                WordingsFlow(userContext.userConfigState).filterNotNull(),
                RelationshipTypeFlow(AdultUserFlow(userContext.ensureUserInfo().filterNotNull())).distinctUntilChanged()
            ) { wordings, relationshipType ->
                RelationshipFilterHandler(this@IRLFeedPreferenceViewModel)(wordings, relationshipType)
            }.collect()
        }
        regionJob?.cancel()
        regionJob = launch {
            RegionFlow(userContext.ensureUserInfo().filterNotNull())
                .distinctUntilChanged()
                .collectLatest { RegionLocationHandler(this@IRLFeedPreferenceViewModel)(it) }
        }
    }

    /**
     * Every request passes through StateChangeHandler before debouncing; only a keyword that stays
     * unchanged for DebounceDelay goes on. Keywords are compared trimmed, so "paris" followed by
     * "paris " starts no second search, and flatMapLatest drops an older search once a new keyword
     * arrives. Since actionEvents replays one request, a collector started late still sees the
     * last one. Each call starts another collector.
     */
    fun observeState(viewLifecycleOwner: LifecycleOwner) {
        viewLifecycleOwner.lifecycleScope.launch {
            actionEvents.asSharedFlow()
                .onEach(StateChangeHandler(this@IRLFeedPreferenceViewModel))
                .debounce(DebounceDelay)
                .map { it.keyword }
                .distinctUntilChanged { old, new -> old.trim() == new.trim() }
                .flatMapLatest { keyword -> userContext.searchRegions(keyword) }
                .prepared()
                .collectLatest { regions ->
                    val cancelled = searchRequest?.isCancelReq == true
                    // A cancel resets geoSearchResult to an empty tracker; otherwise the new
                    // regions become the tracked value.
                    updateUiState {
                        it.copy(
                            geoSearchResult = if (cancelled) {
                                ChangeTracker.createEmptyState()
                            } else {
                                it.geoSearchResult.withValue(regions)
                            }
                        )
                    }
                }
        }
    }

    /**
     * Sets LOADING, updates the location through the repository, then copies the returned region
     * into the user info.
     */
    fun requestLocation(enableLocation: Boolean) {
        locationJob?.cancel()
        locationJob = launch {
            mutablePageState.update { it.copy(loadState = LoadState.LOADING) }

            // Any exception from the call, checkError or the user update ends in ERROR, except a
            // cancellation, which is rethrown and leaves loadState to the newer request.
            runCatching {
                val result = RepositoryExecutor.execute(UserRepository::class.java) {
                    updateLocation(enableLocation)
                }
                ErrorHandler.checkError(result.error)

                val region = result.data.region
                userContext.updateUserInfo { it.copy(region = region) }
            }.onFailure { e ->
                if (e is CancellationException) throw e
                mutablePageState.update { it.copy(loadState = LoadState.ERROR) }
            }.onSuccess {
                mutablePageState.update { it.copy(loadState = LoadState.SUCCESS) }

                // A LocationEnabledEvent is posted only when location is turned on, not after it
                // is turned off.
                if (enableLocation) {
                    EventBus.post(LocationEnabledEvent())
                }
            }
        }
    }

    /**
     * tryEmit does not fail here, because a full buffer drops its oldest entry instead of
     * suspending.
     */
    fun search(kw: String, isConfirm: Boolean = false) {
        actionEvents.tryEmit(SearchChatReq(kw, isConfirm))
    }

    // Posts the tab change once after a successful save
    fun notifyChanged(tab: String?) {
        if (hasChanged) {
            EventBus.post(TabChangedEvent(tab = tab))
        }
        // Cleared even when nothing was posted, so a second call with no new save in between posts
        // nothing.
        hasChanged = false
    }

    /**
     * Each call launches its own load without cancelling earlier ones, so when two loads overlap,
     * the one that finishes last sets the rows. force is passed straight to loadIRLFilters.
     */
    fun loadTabFilters(tab: String?, force: Boolean = false) {
        launch {
            val filters = userContext.loadIRLFilters(tab, force)
            applyFilters(filters)
            updateUiState { it.copy(initState = it.initState.withValue(LoadState.SUCCESS)) }
        }
    }

    /** The rows this page shows from the tab's filters, each found by its id. */
    private fun applyFilters(filters: List<IRLFilter>) {
        // find yields null when no filter has that id, so a missing row is set to null rather than
        // kept. For example, a list holding only "friends" leaves datingFilter and geoFilter
        // holding null.
        updateUiState {
            it.copy(
                friendFilter = it.friendFilter.withValue(filters.find { f -> f.id == "friends" }),
                datingFilter = it.datingFilter.withValue(filters.find { f -> f.id == "dating" }),
                geoFilter = it.geoFilter.withValue(filters.find { f -> f.id == "region" }),
            )
        }
    }

    fun applyUiStateUpdate(transform: (UiState) -> UiState) = updateUiState(transform)

    fun clearSearch() = cancelSearch()

    fun showPermissionDenyConfirm(show: Boolean) {
        mutablePageState.update { it.copy(showPermissionDenyConfirm = show) }
    }

    /**
     * A plain read followed by assignment of the transform's result, unlike the update calls used
     * on mutablePageState.
     */
    fun updateUiState(transform: (UiState) -> UiState) {
        val state = mutableUiState
        state.value = transform(state.value)
    }

    /**
     * Sends the chosen option on the IO dispatcher, caches the returned filter list under a key
     * holding the user's id, and shows the new rows. A null results list becomes empty, which sets
     * all three rows to null. hasChanged must be set before notifyChanged, which posts and then
     * clears it. Any failure is reported and leaves updateState at ERROR.
     */
    fun saveSetting(id: String, setting: Option, tab: String? = null) {
        launch {
            updateUiState { it.copy(updateState = it.updateState.withValue(LoadState.LOADING)) }

            runCatching {
                val result = withContext(Dispatchers.IO) {
                    RepositoryExecutor.execute(UserRepository::class.java) {
                        updateIRLFilter(id, setting.id, tab)
                    }
                }
                ErrorHandler.checkError(result.error)

                val filters = result.data.results.orEmpty()
                Cache.storeToCache(filters, Cache.Type.RESPONSE, "irlFilters" + userContext.getUserId())

                applyFilters(filters)
                updateUiState { it.copy(updateState = it.updateState.withValue(LoadState.SUCCESS)) }

                hasChanged = true

                AppToast.showSuccessMessage(AppContext2.get().getString(R.string.common_succes))

                notifyChanged(tab)
            }.onFailure {
                ErrorHandler.report(it)

                updateUiState { state -> state.copy(updateState = state.updateState.withValue(LoadState.ERROR)) }
            }
        }
    }

    /**
     * Saves the relationship type and copies the returned type into the user info. It then reloads
     * the tab's filters with force set to true, after the change has been posted.
     */
    fun saveRelationship(
        id: String,
        tab: String?
    ) {
        launch {
            updateUiState { it.copy(updateState = it.updateState.withValue(LoadState.LOADING)) }

            runCatching {
                val result = RepositoryExecutor.execute(UserRepository::class.java) {
                    updateRelationshipType(id)
                }
                ErrorHandler.checkError(result.error)

                val relationshipType = result.data.relationshipType
                userContext.updateUserInfo { it.copy(relationshipType = relationshipType) }

                hasChanged = true

                AppToast.showSuccessMessage(AppContext2.get().getString(R.string.common_succes))

                updateUiState { it.copy(updateState = it.updateState.withValue(LoadState.SUCCESS)) }

                notifyChanged(tab)

                loadTabFilters(tab, true)
            }.onFailure {
                ErrorHandler.report(it)

                updateUiState { state -> state.copy(updateState = state.updateState.withValue(LoadState.ERROR)) }
            }
        }
    }

    fun setPageLoading(isPageLoading: Boolean) {
        mutablePageState.update { it.copy(isPageLoading = isPageLoading) }
    }

    /**
     * One emission into actionEvents. Only keyword reaches the region search; the whole request is
     * passed to StateChangeHandler, and observeState reads isCancelReq from searchRequest instead.
     */
    data class SearchChatReq(
        val keyword: String,
        val isConfirm: Boolean = false,
        val isCancelReq: Boolean = false
    )

    /**
     * Each row is a ChangeTracker that starts from createEmptyState. No method in this class sets
     * relationshipFilter or locationSettingsFilter directly.
     */
    data class UiState(
        val friendFilter: ChangeTracker<IRLFilter?> = ChangeTracker.createEmptyState(),
        val initState: ChangeTracker<LoadState?> = ChangeTracker.createEmptyState(),
        val updateState: ChangeTracker<LoadState?> = ChangeTracker.createEmptyState(),
        val geoFilter: ChangeTracker<IRLFilter?> = ChangeTracker.createEmptyState(),
        val geoSearchResult: ChangeTracker<List<Option>?> = ChangeTracker.createEmptyState(),
        val datingFilter: ChangeTracker<IRLFilter?> = ChangeTracker.createEmptyState(),
        val relationshipFilter: ChangeTracker<IRLFilter?> = ChangeTracker.createEmptyState(),
        val locationSettingsFilter: ChangeTracker<Boolean?> = ChangeTracker.createEmptyState(),
    )

    /** The location row's sheet: the user's location choice, its place and the last request's state. */
    data class PageState(
        val loadState: LoadState = LoadState.NONE,
        val isPageLoading: Boolean = false,
        val useLocation: Boolean = false,
        val hometown: String = "",
        val showPermissionDenyConfirm: Boolean = false,
    )
}
