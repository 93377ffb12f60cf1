/*
 * Backs the detail screen of one analysis: it loads the analysis into a state flow, loads its
 * award summary, can show an award dialog, and pages its replies. `initData` is the entry point.
 * When no profile id is given, it hands off to `fetchAnalysisWithId`, which resolves the profile
 * id and calls `initData` again. After loading, events from the bus change the cached analysis in
 * place and re-publish it. `loadMore` pages with the ids stored by `initData` and with the sort,
 * cursor and end flag that `setSort` resets.
 */
package pdb.app.profilebase.comment

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flow
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showWarningMessage
import pdb.app.base.ui.PagingState
import pdb.app.repo.analysis.AnalysisDetailData
import pdb.app.wording.R
import unnamed.ApiProvider
import unnamed.AppContextProvider
import unnamed.AwardApi
import unnamed.AwardDialog
import unnamed.AwardSummaryState
import unnamed.ContextHolder2
import unnamed.EditAnalysisBusEvent
import unnamed.EventBusPoster
import unnamed.GroupType
import unnamed.LoadState
import unnamed.Logger3
import unnamed.AwardEvent
import unnamed.CollectionSaved
import unnamed.ResultState
import unnamed.ShareApi
import unnamed.VoteEvent
import unnamed.awardSummaryFlow
import unnamed.checkError
import unnamed.error
import unnamed.handleError
import unnamed.loading
import unnamed.reportError
import unnamed.showError
import unnamed.success

private const val TAG = "CommentDetailViewModel"

class CommentDetailViewModel : BaseCommentViewModel() {

    /**
     * Set only by the branch of `initData` that has a profile id; while it is null, `loadMore`
     * returns NO_MORE without a request.
     */
    private var analysisId: String? = null

    var profileId: String? = null
        private set

    var sort = "default"
        private set

    /**
     * Cursor for the next page of replies; null asks for the first page and is reset by `setSort`.
     */
    private var nextCursor: String? = null

    private var noMore: Boolean = false

    private var analysisDetail: AnalysisDetailData? = null

    /**
     * Starts with a null result. Loading and error states are written only while the result is
     * still null, so an analysis already on screen stays visible when a later load fails.
     */
    private val detailState = MutableStateFlow(ResultState<AnalysisDetailData>(null))

    val detailFlow: StateFlow<ResultState<AnalysisDetailData>> = detailState

    private val awardSummaryState = MutableStateFlow(AwardSummaryState())

    val awardSummaryFlow: StateFlow<AwardSummaryState> = awardSummaryState

    fun initData(
        profileId: String?,
        analysisId: String,
        awardId: String?,
    ) {
        // Requested before the profile check. On the resolve path it is requested a second time
        // when `initData` runs again.
        getAwardSummary(analysisId)
        // Without a profile id, resolve it from the analysis first
        if (profileId.isNullOrEmpty()) {
            fetchAnalysisWithId(analysisId)
            return
        }
        this.analysisId = analysisId
        this.profileId = profileId
        launch {
            try {
                if (detailState.value.result == null) {
                    detailState.value = ResultState.loading()
                }
                val response = repository.getAnalysis(profileId, analysisId)
                if (response.error.checkError()) {
                    if (detailState.value.result == null) {
                        detailState.value = ResultState.error()
                    }
                    return@launch
                }
                // Writes the requested id into the returned analysis before it is cached and
                // published.
                response.data.analysis.analysisId = analysisId
                analysisDetail = response.data.analysis
                // Seeds the reply count kept by the base class from the analysis's comment count.
                replyCountState.value = response.data.analysis.commentCount
                detailState.value = ResultState.success(response.data.analysis)
            } catch (e: Throwable) {
                e.handleError()
                if (detailState.value.result == null) {
                    detailState.value = ResultState.error()
                }
                Logger3.error(TAG, e)
            }
        }
        launch {
            // Events are ignored until an analysis has been cached. Matching events change that
            // same object in place. Votes and edits publish it with a fresh timestamp token so the
            // state flow sees a new value.
            EventBusPoster.watch { events ->
                val data = analysisDetail ?: return@watch
                when (events) {
                    is VoteEvent -> {
                        if (events.voteId != analysisId) {
                            return@watch
                        }
                        data.updateVote(events.voteType)
                        detailState.value =
                            ResultState(result = data, token = System.currentTimeMillis())
                    }
                    is CollectionSaved -> {
                        // A save only applies when both the source id and the group type text
                        // match this analysis.
                        if (events.sourceID != data.id ||
                            events.source != GroupType.ANALYSIS.text
                        ) return@watch
                        data.updateSavedByMe(events.isSaved)
                        detailState.value = ResultState.success(data)
                    }
                    is EditAnalysisBusEvent -> {
                        if (events.profileId != profileId || events.cid != analysisId) {
                            return@watch
                        }
                        data.editContent(events.editData)
                        detailState.value =
                            ResultState(result = data, token = System.currentTimeMillis())
                    }
                    is AwardEvent -> {
                        // An award on this analysis only triggers a new award summary request; the
                        // analysis itself is not re-published.
                        if (events.targetId == data.id() &&
                            events.sourceType == GroupType.ANALYSIS
                        ) {
                            getAwardSummary(data.id())
                        }
                    }
                }
            }
        }
        // The award dialog is optional; without an award id there is nothing more to start.
        if (awardId == null) {
            return
        }
        launch {
            try {
                // The award request runs on the IO dispatcher. Its error is checked without a
                // message after `showError(false)` has been called.
                val response = withContext(Dispatchers.IO) {
                    val response = ApiProvider.retrofit().create(AwardApi::class.java).getAward(awardId)
                    response.error.showError(false)
                    return@withContext response
                }
                if (response.error.checkError(false)) {
                    return@launch
                }
                // The dialog needs the current activity to be a FragmentActivity; otherwise the
                // award is dropped without notice.
                AwardDialog(
                    ContextHolder2.getCurrentActivity() as? FragmentActivity ?: return@launch,
                    response.data,
                ).apply {
                    show()
                }
            } catch (e: Throwable) {
                e.handleError()
                Logger3.error(TAG, e)
            }
        }
    }

    fun getAwardSummary(objectId: String) {
        launch {
            // Each emitted summary replaces the whole award state, and a null user list becomes an
            // empty list. On an error, the error is reported and collection stops with the last
            // state kept.
            ApiProvider.retrofit().create(AwardApi::class.java)
                .awardSummaryFlow(GroupType.ANALYSIS.text, objectId)
                .catch { e -> e.reportError() }
                .collectLatest {
                    awardSummaryState.value = AwardSummaryState(
                        it.userCount,
                        it.total,
                        it.users?.map { user -> user.user } ?: emptyList(),
                    )
                }
        }
    }

    /**
     * Returns a cold flow; each collection fetches at most one page. For example, the first
     * collect sends a null cursor. If that response says there is no more, `noMore` is set, and
     * the next collect emits NO_MORE without a request.
     */
    fun loadMore(): Flow<PagingState> {
        return flow {
            if (noMore || profileId.isNullOrEmpty() || analysisId.isNullOrEmpty()) {
                emit(PagingState(null, LoadState.NO_MORE))
                return@flow
            }
            val response = repository.getAnalysisReplies(profileId!!, analysisId!!, sort, nextCursor)
            if (response.error.checkError(false)) {
                emit(PagingState(null, LoadState.ERROR))
                return@flow
            }
            if (response.data.cursor.isNoMore) {
                noMore = true
            }
            nextCursor = response.data.cursor.nextCursor
            // Deleted replies are dropped after the cursor is stored, so a page can come back
            // shorter than the server sent, or even empty.
            val replies = response.data.results.filter { !it.isDeleted() }
            replies.forEach {
                // Every kept reply gets a margin of 42 and the ids of this analysis, for the list
                // that shows it.
                it.margin = 42
                it.analysisId = analysisId!!
                it.profileId = profileId
            }
            emit(PagingState(replies))
        }
            .catch { error ->
                Logger3.error(TAG, error)
                // Any exception in the request becomes an ERROR page state instead of failing the
                // collector.
                emit(PagingState(null, LoadState.ERROR))
            }
    }

    fun fetchAnalysisWithId(analysisId: String) {
        launch {
            try {
                // Unlike `initData`, this always shows loading, because nothing has been shown yet
                // on this path.
                detailState.value = ResultState.loading()
                val response =
                    ApiProvider.retrofit().create(ShareApi::class.java)
                        .fetchFullLinks(GroupType.ANALYSIS.text, analysisId)
                if (response.error.checkError()) {
                    detailState.value = ResultState.error()
                    return@launch
                }
                // A lookup that returns no match shows a warning toast and ends in the error
                // state.
                if (!response.data.found) {
                    AppToast.showWarningMessage(
                        AppContextProvider.context().getString(R.string.common_resource_not_found)
                    )
                    detailState.value = ResultState.error()
                    return@launch
                }
                // A found result without a profile throws here, and the catch turns that into the
                // error state. The award id is not passed on, so this path never shows the award
                // dialog.
                val userId = requireNotNull(response.data.result?.profile).id
                this@CommentDetailViewModel.initData(userId, analysisId, null)
            } catch (e: Throwable) {
                detailState.value = ResultState.error()
                Logger3.error(TAG, e)
            }
        }
    }

    /**
     * Only resets paging state without loading anything; the caller must collect `loadMore` again
     * to get the first page in the new order.
     */
    fun setSort(sort: String) {
        this.sort = sort
        noMore = false
        nextCursor = null
    }

    /** The analysis shown, as the comment the screen binds. */
    fun commentFlow(): StateFlow<ResultState<AnalysisDetailData>> = detailFlow

    /** Changes the reply count shown by [delta] (negative after a delete). */
    fun changeReplyCount(delta: Int) {
        // Delegates to the base class counter, so the delta can also lower the count.
        addReplyCount(delta)
    }

    /** One more reply was created. */
    fun increaseReplyCount() {
        addReplyCount(1)
    }
}
