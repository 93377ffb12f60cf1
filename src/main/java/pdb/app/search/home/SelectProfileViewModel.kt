package pdb.app.search.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import pdb.app.base.wigets.filter.MultiFiltersView
import pdb.app.repo.profile.ProfileItem
import pdb.app.search.bean.SearchProfileV2
import unnamed.ApiProvider
import unnamed.LoadState
import unnamed.SearchApi
import unnamed.hasError

/**
 * State of the "select a profile" sheet (SelectProfileSheet): the profiles found for the current
 * query (the server's default list for an empty query), paged by cursor, narrowed by the category
 * picked in the filter row.
 */
class SelectProfileViewModel : ViewModel() {

    /** One search: the text and whether it looks for users instead of profiles. */
    data class Search(private val query: String?, val isUser: Boolean) {
        fun query(): String? = query
    }

    data class UiState(
        val profiles: List<ProfileItem> = emptyList(),
        val loadState: LoadState = LoadState.NONE,
        val filters: List<MultiFiltersView.FilterItem> = emptyList(),
        val query: String? = null,
    )

    private val api: SearchApi by lazy { ApiProvider.create(SearchApi::class.java) }

    private val state = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = state

    private var search: Search? = null
    private var categoryId: String? = null
    private var subcategoryId: String? = null
    private var cursor = "0"
    private var noMore = false
    private var job: Job? = null

    init {
        search(null, false)
    }

    /** The search on screen; null before the first one. */
    fun currentSearch(): Search? = search

    /** Starts a new search for [query] (blank: the default list); earlier pages are dropped. */
    fun search(query: String?, isUser: Boolean) {
        search = Search(query?.trim()?.takeIf { it.isNotEmpty() }, isUser)
        cursor = "0"
        noMore = false
        job?.cancel()
        state.value = state.value.copy(profiles = emptyList(), loadState = LoadState.LOADING, query = search?.query())
        job = null
        loadMore()
    }

    /** Narrows the list to category [typeId] (and subcategory [subId]); null clears the filter. */
    fun applyFilters(typeId: String?, subId: String?) {
        if (typeId == categoryId && subId == subcategoryId) return
        categoryId = typeId
        subcategoryId = subId?.takeIf { it != typeId }
        val current = search
        search(current?.query(), current?.isUser == true)
    }

    /** Loads the next page unless one is loading or all were loaded. */
    fun loadMore() {
        if (noMore || job?.isActive == true) return
        val current = search ?: Search(null, false)
        job = viewModelScope.launch {
            if (state.value.profiles.isNotEmpty()) {
                state.value = state.value.copy(loadState = LoadState.LOADING)
            }
            try {
                val result = api.searchProfiles(
                    current.query(),
                    nextCursor = cursor,
                    categoryId = subcategoryId ?: categoryId,
                )
                if (result.error.hasError(false)) {
                    state.value = state.value.copy(loadState = LoadState.ERROR)
                    return@launch
                }
                val data = result.data
                noMore = data.cursor.isNoMore
                cursor = data.cursor.nextCursor
                val profiles: List<ProfileItem> = state.value.profiles + data.results.filterIsInstance<SearchProfileV2>()
                state.value = state.value.copy(
                    profiles = profiles,
                    loadState = when {
                        profiles.isEmpty() -> LoadState.EMPTY
                        noMore -> LoadState.NO_MORE
                        else -> LoadState.SUCCESS
                    },
                )
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Throwable) {
                state.value = state.value.copy(loadState = LoadState.ERROR)
            }
        }
    }
}
