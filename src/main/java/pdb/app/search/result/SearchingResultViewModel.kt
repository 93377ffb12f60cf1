package pdb.app.search.result

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import pdb.app.base.common.CategorySearchContext
import pdb.app.base.common.SearchContext
import pdb.app.base.ui.PagingState
import pdb.app.billing.BillingApi
import pdb.app.billing.PowerServerData
import pdb.app.common.UserContext
import pdb.app.common.UserViewModel
import pdb.app.personality.api.PlanetFiltersResult
import pdb.app.personality.api.PlanetsData
import pdb.app.repo.user.UserItem
import pdb.app.search.bean.HotWordResult
import unnamed.ApiProvider
import unnamed.CategoryApi
import unnamed.ErrorHandler
import unnamed.BoardTab
import unnamed.handleError
import unnamed.BoardsState
import unnamed.PagerRoute
import unnamed.PersonalityApi
import unnamed.RecommendedKeyword
import unnamed.planets
import unnamed.ProfileListsTab
import unnamed.ProfilesTab
import unnamed.ResultItem
import unnamed.ResultState
import unnamed.SubCategoriesState
import unnamed.TopRecommendProfile
import unnamed.TopResultState
import unnamed.UserRepository
import unnamed.UserStats
import unnamed.UsersTab

/**
 * Shared by the search screen and its five result pages (top, profiles, profile lists, boards,
 * users): holds the typed text, the submitted query, the optional search context, the recent
 * searches and the per-page result flows.
 */
class SearchingResultViewModel : UserViewModel() {

    private val repository by lazy { SearchRepository(UserContext.getCurrentUserId()) }

    private val userRepository by lazy { UserRepository() }

    /** The text in the input, as typed. */
    private val inputTextState = MutableStateFlow<String?>(null)

    /** The last submitted query; null until a search runs. */
    private val searchKeyState = MutableStateFlow<String?>(null)

    private val searchContextState = MutableStateFlow<SearchContext?>(null)

    private val recentSearchesData = MutableLiveData<List<String>?>()

    private val premiumPriceData = MutableLiveData<String?>()

    private val advanceSearchState = MutableStateFlow(false)

    private val pageChangesFlow = MutableSharedFlow<Int>(extraBufferCapacity = 1)

    private val searchSubmittedFlow = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    private val topResultsState = MutableStateFlow<List<ResultItem>>(emptyList())

    /** The server's hot queries, shown as chips on the start view. */
    private val hotSearchesState = MutableStateFlow<List<String>>(emptyList())

    /** The start view's category tiles: a header, the recommended categories, a view-all tile. */
    private val recommendCategoriesState = MutableStateFlow<List<Any>>(emptyList())

    /** The personality database's planets, at the foot of the start view of a global search. */
    private val planetsState = MutableStateFlow<PlanetsData?>(null)

    /** The planet and category picked in the profile page's filter. */
    private var profilePlanetId: String? = null
    private var profileCategoryId: String? = null

    private var lastQuery: String? = null

    private var searchJob: Job? = null

    private var suggestionJob: Job? = null

    /** The instant list's rows: a scoped search's profiles (its category's or subcategory's), page by page; none in a global one. */
    private val instantResultsState = MutableStateFlow<List<ResultItem>>(emptyList())

    /** The instant list's next page; null once its last page is in. */
    private var instantCursor: String? = null

    private var instantJob: Job? = null

    init {
        viewModelScope.launch {
            recentSearchesData.value = repository.loadRecentSearches() ?: repository.getRecentSearches()
        }
        viewModelScope.launch {
            runCatching { repository.fetchHotKeywords() as HotWordResult }
                .onSuccess { hotSearchesState.value = it.data.queries.map { word -> word.key } }
                .onFailure { ErrorHandler.handleThrowable(it) }
        }
        viewModelScope.launch {
            runCatching {
                val categories = ApiProvider.getApi().create(CategoryApi::class.java).getCategories(null)
                RecommendCategoryFlow(flowOf(categories.data)).collect { recommendCategoriesState.value = it }
            }.onFailure { ErrorHandler.handleThrowable(it) }
        }
        viewModelScope.launch {
            runCatching { PersonalityApi.planets(ServiceCreatorTask()(this)).collect { PlanetsDataConsumer(this@SearchingResultViewModel)(it) } }
                .onFailure { ErrorHandler.handleThrowable(it) }
        }
    }

    fun planetsState(): MutableStateFlow<PlanetsData?> = planetsState

    fun hotSearches(): StateFlow<List<String>> = hotSearchesState

    fun recommendCategories(): StateFlow<List<Any>> = recommendCategoriesState

    fun onQueryChanged(text: String?) {
        inputTextState.value = text
        // Clearing the input leaves the result pages, so the hints show again.
        if (text.isNullOrBlank()) {
            searchKeyState.value = null
            instantResultsState.value = emptyList()
        }
        loadSuggestions(text)
    }

    /** The keywords suggested for the typed [text], shown above the results; none for a blank text. */
    private fun loadSuggestions(text: String?) {
        suggestionJob?.cancel()
        if (text.isNullOrBlank()) {
            topResultsState.value = emptyList()
            return
        }
        suggestionJob = viewModelScope.launch {
            runCatching { repository.searchSuggestions(text.trim(), searchContextState.value) }
                .onSuccess { suggestions -> topResultsState.value = suggestions.mapNotNull { it.text?.let(::RecommendedKeyword) } }
                .onFailure { ErrorHandler.log(it) }
        }
    }

    fun inputText(): StateFlow<String?> = inputTextState

    fun searchKey(): StateFlow<String?> = searchKeyState

    /** The submitted query, for pages that restart paging when it changes. */
    fun keywordFlow(): StateFlow<String?> = searchKeyState

    fun searchKeyword(): StateFlow<String?> = searchKeyState

    fun currentQuery(): String? = searchKeyState.value

    fun lastQuery(): String? = lastQuery

    fun clearLastQuery(query: String?) {
        lastQuery = query
    }

    fun searchJob(): Job? = searchJob

    fun setSearchContext(context: SearchContext?) {
        searchContextState.value = context
        advanceSearchState.value = context != null
    }

    fun currentSearchContext(): SearchContext? = searchContextState.value

    fun clearSearchContext() = setSearchContext(null)

    /** The category or subcategory the search is scoped to, or null for a global search. */
    fun advanceSearchFilter(): SearchContext? = searchContextState.value

    /** The suggestions for [query] in the scope [context]. */
    fun queryFlow(query: String, context: SearchContext): Flow<Any> = flow { emit(repository.searchSuggestions(query, context)) }

    /** The search history's store; closing it writes the history. */
    fun searchStore(): java.io.Closeable = java.io.Closeable(repository::saveRecentSearches)

    /** Whether the premium banner of a scoped search is shown. */
    fun advanceSearchState(): StateFlow<Boolean> = advanceSearchState

    fun onPremiumBannerHidden() {
        advanceSearchState.value = false
    }

    fun premiumPrice(): LiveData<String?> = premiumPriceData

    /** The power server's data (its premium users), for the premium view of a scoped search; nothing on an error. */
    fun powerServerData(): Flow<PowerServerData> = flow {
        val result = ApiProvider.retrofit.create(BillingApi::class.java).getPowerServerData()
        result.error.handleError(false)
        result.data?.let { emit(it) }
    }

    /**
     * Submits [query]: records it, runs the top search and moves every page to the new keyword.
     * A blank query does nothing.
     */
    fun search(query: String, fromInput: Boolean = false) {
        if (query.isBlank()) return
        lastQuery = searchKeyState.value
        inputTextState.value = query
        searchKeyState.value = query
        // The searched query takes no suggestions (ValidQueryCollector drops the current query): the results show alone.
        suggestionJob?.cancel()
        topResultsState.value = emptyList()
        if (fromInput) {
            searchSubmittedFlow.tryEmit(Unit)
            addRecentSearch(query)
        }
        SearchRepository.logSearch(query = query)
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            repository.searchTopResults(query)
        }
        instantJob?.cancel()
        instantResultsState.value = emptyList()
        instantCursor = "0"
        loadMoreTopResults()
    }

    /** The instant list's load-more: the scoped search's next page (SearchApi's paged category/subcategory profiles); nothing in a global search. */
    fun loadMoreTopResults() {
        val query = searchKeyState.value ?: return
        val context = searchContextState.value ?: return
        val cursor = instantCursor ?: return
        if (instantJob?.isActive == true) return
        instantJob = viewModelScope.launch {
            runCatching {
                if (context is CategorySearchContext) repository.searchAPI.searchCategoryProfiles(context.id, query, cursor).let { Triple(it.error, it.data.result.orEmpty(), it.data.cursor) }
                else repository.searchAPI.searchProfileOnSubCat(context.id, query, cursor).let { Triple(it.error, it.data.results, it.data.cursor) }
            }.onSuccess { (error, profiles, next) ->
                if (ErrorHandler.handle(error, false)) return@onSuccess
                instantCursor = next.nextCursor.ifEmpty { null }
                instantResultsState.value += profiles.map(::TopRecommendProfile)
            }.onFailure { ErrorHandler.log(it) }
        }
    }

    /** The state of the top search, read by the top page. */
    fun topResult(): StateFlow<TopResultState> = repository.searchResultFlow

    /** The rows of the instant result list under the input. */
    fun loadTopResults(): Flow<List<ResultItem>> = instantResultsState

    fun topResults(): StateFlow<List<ResultItem>> = topResultsState

    /** The hint area (recent searches, categories) shows while nothing is searched. */
    fun recommendationsVisible(): Flow<Boolean> = searchKeyState.map { it.isNullOrEmpty() }

    fun hasResults(): Flow<Boolean> =
        combine(searchKeyState, inputTextState) { key, text -> !key.isNullOrEmpty() && !text.isNullOrBlank() }

    fun pageChanges(): SharedFlow<Int> = pageChangesFlow

    fun searchSubmitted(): SharedFlow<Unit> = searchSubmittedFlow

    /**
     * Moves the pager to the page of [tab]; a non-empty query in the tab is searched first.
     */
    fun switchTab(tab: PagerRoute) {
        if (tab.query.isNotEmpty()) search(tab.query)
        val page = when (tab) {
            is ProfilesTab -> 1
            is ProfileListsTab -> 2
            is BoardTab -> 3
            is UsersTab -> 4
        }
        pageChangesFlow.tryEmit(page)
    }

    fun recentSearches(): LiveData<List<String>?> = recentSearchesData

    fun addRecentSearch(query: String) {
        viewModelScope.launch {
            recentSearchesData.value = repository.addRecentSearch(query)
        }
    }

    fun removeRecentSearch(query: String) {
        recentSearchesData.value = repository.removeRecentSearch(query)
        repository.saveRecentSearches()
    }

    fun clearRecentSearches() {
        recentSearchesData.value = repository.clearRecentSearches()
    }

    // ── profiles page ──

    fun initProfileSearch() {
        profilePlanetId = null
        profileCategoryId = null
        repository.resetTopProfileCursor()
    }

    fun setProfileFilter(planetId: String?, categoryId: String?) {
        profilePlanetId = planetId
        profileCategoryId = categoryId
        repository.resetTopProfileCursor()
    }

    /** The next page of profiles for the keyword, inside the scoped category when there is one. */
    fun loadProfiles(): Flow<PagingState> {
        val categoryId = profileCategoryId
            ?: (searchContextState.value as? CategorySearchContext)?.id
        return repository.searchProfiles(searchKeyState.value.orEmpty(), profilePlanetId, categoryId)
    }

    fun filterCategories(): Flow<ResultState<PlanetFiltersResult>> = flow {
        emitAll(repository.fetchSearchFilters())
    }

    // ── profile lists, boards and users pages ──

    fun profileListsFlow(): Flow<SubCategoriesState> =
        repository.searchSubCategories(searchKeyState.value.orEmpty())

    fun searchBoards(): Flow<BoardsState> = repository.searchBoard(searchKeyState.value.orEmpty())

    fun usersFlow(): Flow<UserStats> = repository.searchUsers(searchKeyState.value.orEmpty())

    /** Follows or unfollows [item] for [myUid]; the relation event updates the row. */
    fun updateFollow(myUid: String, item: UserItem, position: Int) {
        viewModelScope.launch {
            userRepository.follow(myUid, item, position)
        }
    }
}
