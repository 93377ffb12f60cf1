/*
 * Keeps the state for a profile's analyses screen in three observable flows: the accumulated list,
 * the result of the latest create or edit, and a save flag. fetchAnalyses loads one page per call
 * using a cursor and a no-more flag kept between calls, appends the page to a shared list and
 * publishes that list. submitAnalysis creates a new analysis after a limit check, or updates an
 * existing one, and publishes the result to the detail flow. New analyses go to the top of the
 * list, while edits are posted on the EventBus.
 */
package pdb.app.profilebase.analysis

import androidx.lifecycle.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import pdb.app.base.ui.PagingState
import pdb.app.base.ui.resetState
import pdb.app.common.UserViewModel
import pdb.app.repo.analysis.AnalysisDetailData
import pdb.app.repo.Personality
import unnamed.AnalysisRepository
import unnamed.AppLogger
import unnamed.CommentEditData
import unnamed.EditAnalysisBusEvent
import unnamed.EventBus
import unnamed.LoadState
import unnamed.ResultState
import unnamed.StringResolver
import unnamed.default
import unnamed.isError

private const val TAG = "AnalysisVoteEditMainViewModel"

class AnalysisVoteEditMainViewModel : UserViewModel() {
    /**
     * Starts with null data until the first page loads, then holds every loaded page in order.
     */
    private val listState = MutableStateFlow(ResultState<List<AnalysisDetailData>>(null))
    val listFlow: StateFlow<ResultState<List<AnalysisDetailData>>> = listState
    private val detailState = MutableStateFlow(ResultState<AnalysisDetailData>())
    val detailFlow: StateFlow<ResultState<AnalysisDetailData>> = detailState
    private val saveState = MutableStateFlow(ResultState.default<Boolean>())
    val saveFlow: StateFlow<ResultState<Boolean>> = saveState

    private val repository = AnalysisRepository()
    private var options: ArrayList<Personality>? = null
    /**
     * Null for the first request; each successful page replaces it with the cursor the server
     * returned.
     */
    private var nextCursor: String? = null
    /**
     * Set once the server reports the last page and never cleared here, so later fetches skip the
     * network.
     */
    private var noMore = false
    private val analyses = ArrayList<AnalysisDetailData>()

    // Creates the option list on first use; replaces its content when forceUpdate is set.
    fun syncOptions(initOptions: List<Personality>?, forceUpdate: Boolean): List<Personality> {
        if (options == null) {
            options = arrayListOf()
            if (initOptions != null) {
                options!!.addAll(initOptions)
            }
        }
        if (initOptions != null && forceUpdate) {
            options!!.clear()
            options!!.addAll(initOptions)
        }
        return options ?: emptyList()
    }

    fun fetchAnalyses(profileId: String): Flow<PagingState> = flow<PagingState> {
        // After the last page, every further call emits only a reset state.
        if (noMore) {
            emit(PagingState.resetState())
            return@flow
        }
        emit(PagingState(null, LoadState.LOADING))
        val response = repository.listAnalyses(profileId, StringResolver.resolve(9), "all", nextCursor)
        if (response.error.isError(false)) {
            emit(PagingState(null, LoadState.ERROR))
            return@flow
        }
        // Checked before the cursor is stored, so the page that ends the list is reported as
        // NO_MORE instead of SUCCESS.
        if (response.data.cursor.isNoMore) {
            noMore = true
        }
        nextCursor = response.data.cursor.nextCursor
        analyses.addAll(response.data.results)
        // A copy is published, so later appends to analyses do not change a list that was already
        // emitted.
        listState.value = ResultState(analyses.toList(), LoadState.SUCCESS)
        // Only this page goes into the paging state, while listFlow has the whole list. For
        // example, pages of 10 and then 5 leave 15 items in listFlow and emit 5 with NO_MORE if
        // that page was the last.
        emit(PagingState(response.data.results, if (noMore) LoadState.NO_MORE else LoadState.SUCCESS))
    }.catch { e ->
        AppLogger.error(TAG, e)
        // Any exception thrown while fetching is logged and reported as a failed page.
        emit(PagingState(null, LoadState.ERROR))
    }

    fun resetDetailState() {
        detailState.value = ResultState(null, LoadState.NONE)
    }

    /**
     * A null or empty analysisId creates a new analysis; any other id updates that analysis.
     */
    fun submitAnalysis(profileId: String, analysisId: String?, content: String) {
        launch {
            try {
                detailState.value = ResultState(state = LoadState.LOADING)
                val response = if (analysisId.isNullOrEmpty()) {
                    // Only the create path checks the limit, and an error there stops the call
                    // before createAnalysis runs.
                    val limitResponse = repository.checkLimit(profileId)
                    if (limitResponse.error.isError()) {
                        detailState.value = ResultState(state = LoadState.ERROR)
                        return@launch
                    }
                    repository.createAnalysis(profileId, content)
                } else {
                    repository.updateAnalysis(profileId, analysisId, content)
                }
                if (response.error.isError()) {
                    detailState.value = ResultState(state = LoadState.ERROR)
                    return@launch
                }
                val analysis = response.data.analysis.apply {
                    viewType = 2
                }
                detailState.value = ResultState(response.data.analysis, LoadState.SUCCESS)
                if (analysisId.isNullOrEmpty()) {
                    // Inserted at index 0 so the new analysis shows first.
                    analyses.add(0, analysis)
                    listState.value = ResultState(analyses, LoadState.SUCCESS)
                } else {
                    // The list is not changed for an edit. Instead, the new content and function
                    // list are posted for other screens to apply.
                    EventBus.post(
                        EditAnalysisBusEvent(
                            profileId, analysisId, content,
                            editData = CommentEditData(content, analysis.functionList())
                        )
                    )
                }
            } catch (e: Throwable) {
                // Any exception inside the coroutine leaves the detail state as ERROR.
                detailState.value = ResultState(state = LoadState.ERROR)
                AppLogger.error(TAG, e)
            }
        }
    }

    fun resetSaveState() {
        // Each reset carries a new timestamp token, so it differs from earlier resets that have
        // the same false value.
        saveState.value = ResultState(false, token = System.currentTimeMillis())
    }
}
