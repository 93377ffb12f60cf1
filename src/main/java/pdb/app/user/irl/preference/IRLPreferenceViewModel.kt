/*
 * Holds the state for a screen of in-person matching preferences. Filters fetched from IrlApi are
 * split by id into the fields of UiState, and location status is kept in a separate flow. Each
 * user action launches a coroutine that sets a LoadState to LOADING, calls an API through
 * RepositoryExecutor, and passes any response error to reportError. It then writes the new filters
 * or a SUCCESS or ERROR state. Successful changes set resultPending, and notifyIfPending turns
 * that flag into a single TabSelectedEvent for the current tab.
 */
package pdb.app.user.irl.preference

import androidx.lifecycle.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import pdb.app.base.common.Cache
import pdb.app.base.router.Router
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showSuccessMessage
import pdb.app.base.toast.showSuccessResource
import pdb.app.common.UserContext
import pdb.app.common.UserViewModel
import pdb.app.network.Result
import pdb.app.network.bean.Language
import pdb.app.repo.irl.IRLFilter
import pdb.app.repo.irl.IRLFiltersData
import pdb.app.repo.irl.Option
import pdb.app.wording.R
import unnamed.AppContextProvider
import unnamed.EventBusPoster
import unnamed.GeoSearchResult
import unnamed.IrlApi
import unnamed.LoadState
import unnamed.LocationEnabledEvent
import unnamed.LocationUiState
import unnamed.RepositoryExecutor
import unnamed.TabSelectedEvent
import unnamed.UserApi
import unnamed.asColdFlow
import kotlinx.coroutines.flow.combine
import unnamed.firstFlow
import unnamed.firstWithFlow
import unnamed.logError
import unnamed.reportError

class IRLPreferenceViewModel : UserViewModel() {

    /**
     * Set to true after a successful option, filter, language or relationship change, and cleared
     * by every notifyIfPending call whether or not an event was posted. saveLanguages only sets
     * it, so its event waits for a later notifyIfPending call.
     */
    private var resultPending = false

    /**
     * The default of languagesSelected is computed only when the object is constructed; copy()
     * passes the old value, so any code that replaces languagesFilter must set languagesSelected
     * too, as fetchFilters does.
     */
    data class UiState(
        val genderFilter: IRLFilter? = null,
        val geoFilter: IRLFilter? = null,
        val initState: LoadState = LoadState.NONE,
        val updateState: LoadState = LoadState.NONE,
        val confirmState: LoadState = LoadState.NONE,
        val geoSearchResult: GeoSearchResult = GeoSearchResult.createEmptyState(),
        val personalityFilter: IRLFilter? = null,
        val relationshipFilter: IRLFilter? = null,
        val languagesFilter: IRLFilter? = null,
        val languagesSelected: List<Option>? = languagesFilter?.multipleOptions?.filter { it.selected == true },
        val connectByFilter: IRLFilter? = null,
        val showGenderPopup: Boolean = false,
        val showLGBTQPopup: Boolean = false
    )

    /**
     * The last tab given to selectTab. It is the fallback tab for selectFilterOption and the
     * relationship refetch, and is sent in TabSelectedEvent.
     */
    private var tab: String? = null
    /**
     * Kept so that enableLocation can cancel an earlier toggle and only the latest one writes the
     * status.
     */
    private var locationJob: Job? = null
    // The region filter is only shown outside the "nearby" tab
    private var isNotNearby = true

    private val locationState = MutableStateFlow(LocationUiState())
    val locationStateFlow: StateFlow<LocationUiState> = locationState

    private val mutableUiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = mutableUiState

    /**
     * Works on the selected list already in uiState. For example, with [en] selected, adding fr
     * saves [en, fr], while adding en again returns without a request.
     */
    fun addLanguage(language: Language) {
        val current = uiState.value
        val list = current.languagesSelected?.toMutableList() ?: mutableListOf()
        if (list.any { it.id == language.code })
            return
        list.add(Option(language.display, language.code, selected = true))
        saveLanguages(list)
    }

    /**
     * A request is sent only when an option with the language's code was actually removed.
     */
    fun removeLanguage(language: Language) {
        val current = uiState.value
        val list = current.languagesSelected?.toMutableList() ?: mutableListOf()
        if (list.removeIf { it.id == language.code}) {
            saveLanguages(list)
        }
    }

    /**
     * isNotNearby is assigned before fetchFilters runs, so the region filter decision uses the new
     * tab.
     */
    fun selectTab(tabName: String?) {
        isNotNearby = tabName != "nearby"
        tab = tabName
        fetchFilters(tab = tabName)

        // This works on whichever connectByFilter is in state when the config arrives, and
        // fetchFilters writes that field from its own coroutine.
        launch {
            // connectByFilter stays null if it was null or no option matches config.connectBy.
            // How others connect follows irlSettings.enable (stories and soul, or soul only).
            UserContext.instance().userConfigState.firstWithFlow { config ->
                mutableUiState.update { it.copy(connectByFilter = it.connectByFilter?.let { filter -> filter.options
                    .find { opt -> opt.id == config.irlSettings?.enable?.toString() }?.let { opt -> filter.copy(display = opt.display, selected = opt.id) } })
                }
            }
        }

        // Location state is loaded for every tab except "soul".
        if (tabName != "soul") {
            launch {
                val location = userContext
                    .ensureUserInfo()
                    .map { it?.region }
                    .asColdFlow()
                val userInfo = userContext
                    .ensureUserInfo()
                    .asColdFlow()

                // locationError is true exactly when the user has no region. In that case location
                // is null and the status is still SUCCESS.
                combine(location, userInfo.map { it?.region == null }) { loc, err ->
                    locationState.update {
                        it.copy(
                            location = loc,
                            locationError = err,
                            status = LoadState.SUCCESS
                        )
                    }
                }.firstFlow()
            }
        }
    }

    /**
     * The region returned by the server is written into the user info as it is, even when null.
     * Only a successful enable posts LocationEnabledEvent; disabling posts nothing.
     */
    fun enableLocation(enabled: Boolean) {
        locationJob?.cancel()
        locationJob = launch {
            locationState.update { it.copy(status = LoadState.LOADING) }
            // Any exception from the request, from reportError or from the user info update lands
            // in onFailure and marks the status as ERROR.
            runCatching {
                val response = RepositoryExecutor.execute<UserApi, _> { setLocationEnabled(enabled) }
                reportError(response.error)
                val region = response.data.region
                userContext.updateUserInfo { it.copy(region = region) }
            }.onFailure {
                locationState.update { it.copy(status = LoadState.ERROR) }
            }.onSuccess {
                locationState.update { it.copy(status = LoadState.SUCCESS) }
                if (enabled) {
                    EventBusPoster.post(LocationEnabledEvent())
                }
            }
        }
    }

    fun notifyIfPending() {
        if (resultPending) {
            val event = TabSelectedEvent(tab = tab)
            EventBusPoster.post(event)
        }
        resultPending = false
    }

    /**
     * The result is cached under "irlFilters" plus the user id, so forceRefresh decides whether
     * the server is asked again. The request uses the tab argument, which defaults to null, not
     * the stored tab.
     */
    fun fetchFilters(forceRefresh: Boolean = false, tab: String? = null) {
        launch {
            val response = RepositoryExecutor.executeLazyRequest<IrlApi, Result<IRLFiltersData>>(
                "irlFilters" + userContext.getUserId(),
                forceRefresh
            ) { getIrlFilters(tab) }
            reportError(response.error)
            val filters = response.data.results
            // Each field takes the filter with a matching id: gender, region, mbti, relationship,
            // connectBy or languages. An id the server omits leaves that field null, and region is
            // also null on the nearby tab.
            mutableUiState.update {
                it.copy(
                    genderFilter = filters.find { it.id == "gender" },
                    geoFilter = if (isNotNearby)
                        filters.find { it.id == "region" }
                    else
                        null,
                    personalityFilter = filters.find { it.id == "mbti" },
                    relationshipFilter = filters.find { it.id == "relationship" },
                    connectByFilter = filters.find { it.id == "connectBy" },
                    languagesFilter = filters.find { it.id == "languages" },
                    languagesSelected = filters.find { it.id == "languages" }?.multipleOptions?.filter { it.selected == true },
                    initState = LoadState.SUCCESS,
                    showGenderPopup = response.data.showGenderPopup,
                    showLGBTQPopup = response.data.showLGBTQPopup
                )
            }
        }
    }

    /**
     * fetchFilters starts its own coroutine, so confirmState can become SUCCESS before the
     * refreshed filters arrive. A success toast is shown only for the "yes" option.
     */
    fun submitLgbtqOption(option: Option) {
        launch {
            mutableUiState.update { it.copy(confirmState = LoadState.LOADING) }
            val response = RepositoryExecutor.execute<IrlApi, _> { confirmOption(option) }
            reportError(response.error)
            fetchFilters(forceRefresh = true)
            mutableUiState.update {
                it.copy(confirmState = LoadState.SUCCESS, showLGBTQPopup = false)
            }
            if (option.id == "yes") {
                AppToast.showSuccessResource(R.string.irl_lgbtq_success_toast)
            }
        }.invokeOnCompletion {
            // The throwable is non-null on failure and also on cancellation, and both cases set
            // confirmState to ERROR.
            it?.let {
                logError(it)
                mutableUiState.update { it.copy(confirmState = LoadState.ERROR) }
            }
        }
    }

    /**
     * Unlike the LGBTQ path, this hides the gender popup and notifies listeners at once by setting
     * resultPending and calling notifyIfPending.
     */
    fun submitOption(option: Option) {
        launch {
            mutableUiState.update { it.copy(confirmState = LoadState.LOADING) }
            val response = RepositoryExecutor.execute<IrlApi, _> { confirmOption(option) }
            reportError(response.error)
            fetchFilters(forceRefresh = true)
            mutableUiState.update {
                it.copy(confirmState = LoadState.SUCCESS, showGenderPopup = false)
            }
            resultPending = true
            notifyIfPending()
        }.invokeOnCompletion {
            it?.let {
                logError(it)
                mutableUiState.update { it.copy(confirmState = LoadState.ERROR) }
            }
        }
    }

    /**
     * The guards run in order. A filter of type "soul" is ignored, and a relationship filter goes
     * to selectRelationship before the premium check, so it never redirects to premium. Any other
     * premium filter for a user who is not pro opens the premium route and sends no request.
     */
    fun selectFilterOption(filter: IRLFilter, setting: Option, tab: String? = null) {
        if (filter.type == "soul")
            return
        if (filter.id == "relationship") {
            selectRelationship(setting.id)
            return
        }
        if (filter.premium && !userContext.isPro()) {
            Router.toPremium(null)
            return
        }
        launch {
            mutableUiState.update { it.copy(updateState = LoadState.LOADING) }
            try {
                val response = withContext(Dispatchers.IO) {
                    RepositoryExecutor.execute<IrlApi, _> {
                        // The explicit tab argument wins; otherwise the tab stored by selectTab is
                        // used.
                        selectFilterValue(tab ?: this@IRLPreferenceViewModel.tab, filter, setting)
                    }
                }

                reportError(response.error)
                val data = response.data
                val filters = data.results
                // Both calls write the key that fetchFilters reads. The lambda hands back the
                // response just received instead of calling getIrlFilters again.
                Cache.storeToCache(filters, Cache.Type.RESPONSE, "irlFilters" + userContext.getUserId())
                RepositoryExecutor.executeLazyRequest<IrlApi, Result<IRLFiltersData>>("irlFilters" + userContext.getUserId(), true) { response }
                // Only the gender, region and mbti rows are refreshed here. The relationship,
                // connectBy and languages fields keep their earlier values.
                mutableUiState.update {
                    it.copy(
                        genderFilter = filters.find { it.id == "gender" },
                        geoFilter = if (isNotNearby)
                            filters.find { it.id == "region" }
                        else
                            null,
                        personalityFilter = filters.find { it.id == "mbti" },
                        updateState = LoadState.SUCCESS
                    )
                }
                resultPending = true
                AppToast.showSuccessMessage(AppContextProvider.get().getString(R.string.common_succes))
                notifyIfPending()
            } catch (e: Throwable) {
                logError(e)
                mutableUiState.update { it.copy(updateState = LoadState.ERROR) }
            }
        }
    }

    /**
     * The ids are joined with ", ", so [en, fr] is sent as "en, fr". On completion updateState
     * always returns to NONE, so SUCCESS lasts only briefly. A failure is only logged, and
     * languagesSelected keeps its old value.
     */
    fun saveLanguages(languages: List<Option>) {
        launch {
            mutableUiState.update { it.copy(updateState = LoadState.LOADING) }
            try {
                val response = RepositoryExecutor.execute<IrlApi, _> {
                    saveLanguages(languages.joinToString(separator = ", ") { it.id })
                }
                reportError(response.error)
                // The language response is written into the filters cache key, as in
                // selectFilterOption.
                RepositoryExecutor.executeLazyRequest<IrlApi, Result<IRLFiltersData>>("irlFilters" + userContext.getUserId(), true) { response }
                mutableUiState.update {
                    it.copy(
                        updateState = LoadState.SUCCESS,
                        languagesSelected = languages
                    )
                }
                resultPending = true
            } catch (e: Throwable) {
                logError(e)
            }
        }.invokeOnCompletion {
            mutableUiState.update { it.copy(updateState = LoadState.NONE) }
        }
    }

    /**
     * This uses UserApi, not IrlApi. The relationshipType from the response is copied into the
     * user info before the filters are reloaded for the stored tab.
     */
    fun selectRelationship(selection: String) {
        launch {
            mutableUiState.update { it.copy(updateState = LoadState.LOADING) }
            try {
                val response = RepositoryExecutor.execute<UserApi, _> {
                    sendRelationshipSelection(selection)
                }
                reportError(response.error)
                val data = response.data
                userContext.updateUserInfo { it.copy(relationshipType = data.relationshipType) }
                // The filters are loaded again, so the row and the stored filters show the new type.
                fetchFilters(forceRefresh = true, tab = tab)
                resultPending = true
                AppToast.showSuccessMessage(AppContextProvider.get().getString(R.string.common_succes))
                // This runs right after fetchFilters is launched, so SUCCESS can appear before the
                // reloaded filters do.
                mutableUiState.update { it.copy(updateState = LoadState.SUCCESS) }
                notifyIfPending()
            } catch (e: Throwable) {
                logError(e)
                mutableUiState.update { it.copy(updateState = LoadState.ERROR) }
            }
        }
    }
}
