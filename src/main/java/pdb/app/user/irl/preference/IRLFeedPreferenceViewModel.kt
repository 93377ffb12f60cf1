package pdb.app.user.irl.preference

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.launch
import androidx.lifecycle.lifecycleScope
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
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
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
import pdb.app.repo.irl.Option
import pdb.app.wording.R
import unnamed.AppContext2
import unnamed.ChangeState
import unnamed.ErrorHandler
import unnamed.EventBus
import unnamed.LoadState
import unnamed.LocationEnabledEvent
import unnamed.PageState
import unnamed.RepositoryExecutor
import unnamed.TabChangedEvent
import unnamed.UserRepository
import unnamed.createEmptyState
import unnamed.createErrorState
import unnamed.createLoadingState
import unnamed.createSuccessState
import unnamed.emptyKeyword
import unnamed.prepared

@OptIn(ExperimentalCoroutinesApi::class)
class IRLFeedPreferenceViewModel : UserViewModel() {
    private var hasChanged = false

    private var locationJob: Job? = null

    private var searchRequest: SearchChatReq? = null

    private val mutablePageState = MutableStateFlow(PageState())
    val pageState: StateFlow<PageState> = mutablePageState

    private val mutableUiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = mutableUiState

    // Holds only the latest search request; older pending ones are dropped
    private val actionEvents = MutableSharedFlow<SearchChatReq>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    fun cancelSearch() {
        // The empty keyword is flagged as a cancel so the collector clears the result instead of
        // showing regions.
        actionEvents.tryEmit(SearchChatReq(emptyKeyword(), true, true))
    }

    fun selectTab(tab: String?) {
        loadTabFilters(tab)
        launch {
            // Emits only once both the region and the relationship type have produced a value.
            combine(
                userContext.userState().map { it?.region }.distinctUntilChanged(),
                userContext.userFlow().distinctUntilChanged().map { it?.relationshipType }
            ) { region, relationshipType ->
                updateUiState {
                    it.copy(
                        geoFilter = ChangeState.createSuccessState(region),
                        relationshipFilter = ChangeState.createSuccessState(relationshipType)
                    )
                }
            }.collect()
        }
        launch {
            userContext.userFlow()
                .distinctUntilChanged()
                .map { it?.irlFilters }
                .filterNotNull()
                .collectLatest { filters ->
                    updateUiState { it.copy(initState = ChangeState.createSuccessState(filters)) }
                }
        }
    }

    fun observeState(viewLifecycleOwner: LifecycleOwner) {
        // Bound to the view's lifecycle; on a new view the replayed last request runs its search
        // again.
        viewLifecycleOwner.lifecycleScope.launch {
            actionEvents.asSharedFlow()
                .onEach { searchRequest = it }
                .map { it.keyword }
                .distinctUntilChanged { old, new -> old.trim() == new.trim() }
                .flatMapLatest { keyword -> userContext.searchRegions(keyword) }
                .prepared()
                .collectLatest { regions ->
                    val cancelled = searchRequest?.isCancelReq == true
                    updateUiState {
                        it.copy(
                            geoSearchResult = if (cancelled) {
                                ChangeState.createEmptyState()
                            } else {
                                ChangeState.createSuccessState(regions)
                            }
                        )
                    }
                }
        }
    }

    fun requestLocation(enableLocation: Boolean) {
        // Only the newest location request may set loadState; an older one still running is
        // cancelled.
        locationJob?.cancel()
        locationJob = launch {
            mutablePageState.update { it.copy(loadState = LoadState.LOADING) }

            // Any exception from the call, checkError or the user update ends in ERROR.
            runCatching {
                val result = RepositoryExecutor.execute(UserRepository::class.java) {
                    updateLocation(enableLocation)
                }
                ErrorHandler.checkError(result.error)

                val region = result.data.region
                userContext.updateUser { it.copy(region = region) }
            }.onFailure {
                mutablePageState.update { it.copy(loadState = LoadState.ERROR) }
            }.onSuccess {
                mutablePageState.update { it.copy(loadState = LoadState.SUCCESS) }

                // Posted only after SUCCESS is set, and only when location was turned on.
                if (enableLocation) {
                    EventBus.post(LocationEnabledEvent())
                }
            }
        }
    }

    fun search(kw: String, isConfirm: Boolean = false) {
        actionEvents.tryEmit(SearchChatReq(kw, isConfirm))
    }

    // Posts the tab change once after a successful save
    fun notifyChanged(tab: String?) {
        if (hasChanged) {
            EventBus.post(TabChangedEvent(tab = tab))
        }
        // Cleared on every call, so a later call with no new save posts nothing.
        hasChanged = false
    }

    fun loadTabFilters(tab: String?, force: Boolean = false) {
        launch {
            val filters = userContext.loadIRLFilters(tab, force)
            updateUiState { it.copy(friendFilter = ChangeState.createSuccessState(filters)) }
        }
    }

    fun updateUiState(transform: (UiState) -> UiState) {
        val state = mutableUiState
        state.value = transform(state.value)
    }

    fun saveSetting(id: String, setting: Option, tab: String? = null) {
        launch {
            updateUiState { it.copy(updateState = ChangeState.createLoadingState()) }

            runCatching {
                // The repository call runs on the IO dispatcher; the state updates around it stay
                // on the launch context.
                val result = withContext(Dispatchers.IO) {
                    RepositoryExecutor.execute(UserRepository::class.java) {
                        updateIRLFilter(id, setting, tab)
                    }
                }
                ErrorHandler.checkError(result.error)

                // A null result is saved and shown as an empty list.
                val filters = result.data.results.orEmpty()
                // The cache key includes the user id, so each user's filters are kept apart.
                Cache.storeToCache(filters, Cache.Type.RESPONSE, "irlFilters" + userContext.userId())

                updateUiState { it.copy(updateState = ChangeState.createSuccessState(filters)) }

                // Must be set before notifyChanged, which posts only when this flag is true.
                hasChanged = true

                AppToast.showSuccessMessage(AppContext2.get().getString(R.string.common_succes))

                notifyChanged(tab)
            }.onFailure {
                ErrorHandler.report(it)

                updateUiState { state -> state.copy(updateState = ChangeState.createErrorState()) }
            }
        }
    }

    fun saveRelationship(
        id: String,
        tab: String?
    ) {
        launch {
            updateUiState { it.copy(relationshipFilter = ChangeState.createLoadingState()) }

            runCatching {
                val result = RepositoryExecutor.execute(UserRepository::class.java) {
                    updateRelationshipType(id)
                }
                ErrorHandler.checkError(result.error)

                val relationshipType = result.data.relationshipType
                userContext.updateUser { it.copy(relationshipType = relationshipType) }

                hasChanged = true

                AppToast.showSuccessMessage(AppContext2.get().getString(R.string.common_succes))

                updateUiState { it.copy(relationshipFilter = ChangeState.createSuccessState(Unit)) }

                notifyChanged(tab)

                // Tab filters are loaded again with force set, because the relationship type has
                // just changed.
                loadTabFilters(tab, true)
            }.onFailure {
                ErrorHandler.report(it)

                updateUiState { state -> state.copy(relationshipFilter = ChangeState.createErrorState()) }
            }
        }
    }

    fun setPageLoading(isPageLoading: Boolean) {
        mutablePageState.update { it.copy(isPageLoading = isPageLoading) }
    }

    data class SearchChatReq(
        val keyword: String,
        val isConfirm: Boolean = false,
        val isCancelReq: Boolean = false
    )

    /**
     * Every field starts empty until its loader or save fills it.
     */
    data class UiState(
        val friendFilter: ChangeState = ChangeState.createEmptyState(),
        val initState: ChangeState = ChangeState.createEmptyState(),
        val updateState: ChangeState = ChangeState.createEmptyState(),
        val geoFilter: ChangeState = ChangeState.createEmptyState(),
        val geoSearchResult: ChangeState = ChangeState.createEmptyState(),
        val datingFilter: ChangeState = ChangeState.createEmptyState(),
        val relationshipFilter: ChangeState = ChangeState.createEmptyState(),
        val locationSettingsFilter: ChangeState = ChangeState.createEmptyState(),
    )
}
