package pdb.app.user.profile.personality

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import androidx.lifecycle.launch
import pdb.app.base.common.CategoryFilter
import pdb.app.base.ui.PagingState
import pdb.app.profilebase.comment.BaseCommentViewModel
import pdb.app.repo.analysis.AnalysisDetailData
import unnamed.AnalysisRepository
import unnamed.AppLogger
import unnamed.LoadState
import unnamed.showError
import unnamed.sortKeyOf

private const val TAG = "ProfilePersonalityVM"

/**
 * The analyses of one character profile, for the analyses tab of its page: paged by cursor in the
 * picked sort and time range. The rows' menu (pin, edit, delete) and votes are BaseCommentViewModel's.
 */
class ProfilePersonalityViewModel : BaseCommentViewModel() {
    private val analyses = AnalysisRepository()
    private var profileId = ""
    private var sort = sortKeyOf(1)
    private var timeRange = CategoryFilter.timeRangeKey(100)
    private var cursor: String? = null
    private var noMore = false
    private val items = ArrayList<AnalysisDetailData>()
    private val state = MutableStateFlow(PagingState())

    /** The profile whose analyses the next loads ask for. */
    fun bindProfile(profileId: String) {
        this.profileId = profileId
    }

    /** Puts the number of the profile's analyses into replyCountState. */
    fun loadProfile(profileId: String) {
        launch {
            val result = analyses.listAnalyses(profileId, sort, timeRange, null)
            if (!result.error.showError(false)) replyCountState.value = result.data.total ?: result.data.results.size
        }
    }

    /** The next load starts from the first page in [sort] over [timeRange]. */
    fun changeSort(sort: String, timeRange: String) {
        this.sort = sort
        this.timeRange = timeRange
        cursor = null
        noMore = false
    }

    /** All rows loaded so far; reset is true when a first page replaced them. */
    fun pagingState(): StateFlow<PagingState> = state

    /** Loads the next page (the first after bindProfile or changeSort). */
    fun loadMore(): Flow<PagingState> = flow {
        if (noMore) {
            emit(PagingState(null, LoadState.NO_MORE))
            return@flow
        }
        emit(PagingState(null, LoadState.LOADING))
        val first = cursor == null
        val result = analyses.listAnalyses(profileId, sort, timeRange, cursor)
        if (result.error.showError()) {
            emit(PagingState(null, LoadState.ERROR))
            return@flow
        }
        if (first) items.clear()
        items += result.data.results
        cursor = result.data.cursor.nextCursor
        noMore = result.data.cursor.isNoMore
        val page = PagingState(items.toList(), if (noMore) LoadState.NO_MORE else LoadState.SUCCESS, reset = first)
        state.value = page
        emit(page)
    }.catch { e ->
        AppLogger.error(TAG, e)
        emit(PagingState(null, LoadState.ERROR))
    }
}
