package pdb.app.personality

import unnamed.Logger3
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import pdb.app.base.ui.PagingState
import pdb.app.base.wigets.filter.FiltersData
import pdb.app.base.wigets.filter.MultiFiltersView
import pdb.app.common.UserViewModel
import pdb.app.personality.api.Filter
import pdb.app.personality.api.PlanetCardData
import unnamed.ApiProvider
import unnamed.AppLogger
import unnamed.LoadState
import unnamed.PersonalityApi

/**
 * One personality type's page ("planet"): its card, the filters of its profile wall and the
 * profiles themselves, paged, for the chosen filter.
 */
class PersonalityViewModel : UserViewModel() {

    /** A state of one part of the page: its data (null until loaded) and load status. */
    data class PartState(val data: Any? = null, val status: LoadState = LoadState.NONE)

    /** A filter of the profile wall, as the filter view shows it. */
    data class FilterOption(
        val filter: Filter,
        override val isSelected: Boolean = false,
        val translated: Boolean = false,
    ) : MultiFiltersView.FilterItem {
        override val id: String get() = filter.sourceID
        /** The name in the app's language when [translated] and the filter has one. */
        override val name: String
            get() = filter.i18n?.get(java.util.Locale.getDefault().language)?.takeIf { translated } ?: filter.name
        override val source: String get() = filter.source
        override val icon: Any? get() = filter.catIcon?.picURL ?: filter.image?.picURL
        override val isCircleIcon: Boolean get() = false
        override val isHighlighted: Boolean get() = false
        /** Filters of one level share a group (a category, then its subcategories), so a pick replaces one of its own level. */
        override val groupId: String? get() = filter.source
        override val children: List<MultiFiltersView.FilterItem>? get() = filter.subFilters?.map { FilterOption(it, translated = translated) }
    }

    private val api by lazy { ApiProvider.retrofit().create(PersonalityApi::class.java) }

    private var personalityId = ""
    private var filterSource = ""
    private var filterId = ""
    private var nextCursor: String? = null
    private var noMore = false
    private var translate = false
    private var loadJob: Job? = null
    private var wallVersion = 0

    private val cards = MutableStateFlow(PartState())
    private val filters = MutableStateFlow(PartState())
    private val profiles = MutableStateFlow(PartState())

    fun personalityId(): String = personalityId

    fun cardState(): StateFlow<PartState> = cards

    fun filterState(): StateFlow<PartState> = filters

    fun profilesState(): StateFlow<PartState> = profiles

    /**
     * Shows type [id]: loads its card and filters, and starts its wall over. With [refresh] the
     * page reloads even when it already shows that type.
     */
    fun load(id: String, refresh: Boolean = false) {
        if (id == personalityId && !refresh && cards.value.data != null) return
        personalityId = id
        filterSource = ""
        filterId = ""
        resetWall()
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            cards.value = PartState(cards.value.data, LoadState.LOADING)
            runCatching { api.getCards(id) }
                .onSuccess { result ->
                    val data: PlanetCardData? = result.data
                    cards.value = if (result.error.code.isEmpty() && data != null) {
                        PartState(data, LoadState.SUCCESS)
                    } else {
                        PartState(null, LoadState.ERROR)
                    }
                }
                .onFailure {
                    if (it is CancellationException) throw it
                    Logger3.error("Personality", it)
                    cards.value = PartState(null, LoadState.ERROR)
                }
            runCatching { api.getFilters(id) }
                .onSuccess { result ->
                    val data = result.data ?: run {
                        filters.value = PartState(null, LoadState.ERROR)
                        return@onSuccess
                    }
                    val options = data.results.map { FilterOption(it, translated = translate) }
                    filters.value = PartState(FiltersData(options, data.selectedPropertyIndex), LoadState.SUCCESS)
                    // The wall starts on the first filter when the caller chose none.
                    options.firstOrNull()?.let { first ->
                        if (filterId.isEmpty()) applyFilter(first.source, first.id)
                    }
                }
                .onFailure {
                    if (it is CancellationException) throw it
                    Logger3.error("Personality", it)
                    filters.value = PartState(null, LoadState.ERROR)
                }
        }
    }

    /** Shows the profiles of filter [id] of [source]; the wall starts over. */
    fun applyFilter(source: String?, id: String?) {
        filterSource = source.orEmpty()
        filterId = id.orEmpty()
        resetWall()
    }

    /** Shows the filter names translated (or not) from now on. */
    fun setTranslate(enabled: Boolean) {
        translate = enabled
        val data = filters.value.data as? FiltersData ?: return
        val options = data.filters?.mapNotNull { (it as? FilterOption)?.copy(translated = enabled) } ?: return
        filters.value = filters.value.copy(data = FiltersData(options, data.selection))
    }

    private fun resetWall() {
        wallVersion++
        nextCursor = null
        noMore = false
        profiles.value = PartState()
    }

    /** The next page of type [id]'s profile wall. */
    fun pageFlow(id: String): Flow<PagingState> = flow {
        if (noMore) {
            emit(PagingState(null, LoadState.NO_MORE))
            return@flow
        }
        emit(PagingState(null, LoadState.LOADING))
        val version = wallVersion
        val result = try {
            api.getPlanetProfiles(id, filterSource, filterId, nextCursor)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Logger3.error("Personality", e)
            emit(PagingState(null, LoadState.ERROR))
            return@flow
        }
        // The wall started over while this page loaded; the new wall's first page replaces its page.
        if (version != wallVersion) return@flow emitAll(pageFlow(personalityId))
        if (result.error.code.isNotEmpty()) {
            emit(PagingState(null, LoadState.ERROR))
            return@flow
        }
        val page = result.data.result.orEmpty()
        val reset = nextCursor == null
        nextCursor = result.data.cursor.nextCursor
        noMore = result.data.cursor.isNoMore
        val all = (if (reset) emptyList() else (profiles.value.data as? List<*>).orEmpty()) + page
        val state = when {
            all.isEmpty() -> LoadState.EMPTY
            noMore -> LoadState.NO_MORE
            else -> LoadState.SUCCESS
        }
        profiles.value = PartState(all, state)
        emit(PagingState(page, state, reset = reset))
    }
}
