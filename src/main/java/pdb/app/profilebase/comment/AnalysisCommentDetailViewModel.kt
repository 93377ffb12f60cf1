/*
 * Loads one reply of an analysis comment thread and pages through that reply's child replies,
 * exposing the detail through a state flow. loadReplyDetail must run first: it stores the profile,
 * analysis and reply ids that replyPages reads with non-null assertions, fetches the detail, and
 * starts a watcher that updates the cached detail on matching vote events. replyPages returns a
 * cold flow, and each collection fetches one page starting at nextCursor. The cursor and noMore
 * flag persist between collections, so repeated collections walk forward page by page. When an
 * award id is given, the award is fetched on the IO dispatcher and shown in a dialog over the
 * current activity.
 */
package pdb.app.profilebase.comment

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import pdb.app.base.ui.PagingState
import pdb.app.repo.analysis.AnalysisReplyDetailData
import pdb.app.repo.analysis.ReplyResult
import unnamed.ApiProvider
import unnamed.AppLogger
import unnamed.AwardApi
import unnamed.AwardDialog
import unnamed.ContextHolder
import unnamed.EventBus
import unnamed.LoadState
import unnamed.ResultState
import unnamed.VoteEvent
import unnamed.checkError
import unnamed.isFailure
import unnamed.report
import unnamed.setFailed
import unnamed.setLoading
import unnamed.setSuccess
import unnamed.tagOf

private const val TAG = "AnalysisCommentDetailViewModel"

class AnalysisCommentDetailViewModel : BaseCommentViewModel() {

    private val tag = tagOf(5)
    private var profileId: String? = null
    private var analysisId: String? = null

    private var replyId: String? = null

    //私有属性
    private var replyDetail: AnalysisReplyDetailData? = null
    /**
     * Null for the first page, then replaced by the response cursor after each successful page.
     */
    private var nextCursor: String? = null
    /**
     * Once set, later collections emit NO_MORE without a request, and nothing in this class clears
     * it.
     */
    private var noMore = false

    //状态监听
    private val _state = MutableStateFlow(ResultState<AnalysisReplyDetailData>())
    val state: StateFlow<ResultState<AnalysisReplyDetailData>> = _state

    fun replyPages(): Flow<PagingState> {
        return flow {
            if (noMore) {
                emit(PagingState(null, LoadState.NO_MORE))
                return@flow
            }
            val profile = profileId!!
            val analysis = analysisId!!
            val result = repository.getRepliesOfReply(
                profile,
                analysis,
                replyId!!,
                tag,
                nextCursor,
            )
            // On failure the cursor and noMore flag stay unchanged, so a retry asks for the same
            // page again.
            if (result.error.isFailure()) {
                emit(PagingState(null, LoadState.ERROR))
                return@flow
            }
            nextCursor = result.data.cursor.nextCursor
            noMore = result.data.cursor.isNoMore

            // Deleted replies are dropped after the cursor has advanced, so a page of only deleted
            // replies emits an empty list.
            val list = result.data.results.filter { !it.isDeleted() }
            list.forEach {
                it.analysisId = analysis
                it.profileId = profile
                it.margin = 42
                it.opUid = result.data.op?.author?.id
            }
            emit(PagingState(list))
        }.catch {
            emit(PagingState(null, LoadState.ERROR))
        }
    }

    fun loadReplyDetail(profileId: String, analysisId: String, replyId: String, awardID: String?) {
        this.profileId = profileId
        this.analysisId = analysisId
        this.replyId = replyId

        launch {
            try {
                _state.setLoading()
                val result = repository.getAnalysisReplyDetail(profileId, analysisId, replyId)
                if (result.error.isFailure()) {
                    _state.setFailed()
                    return@launch
                }
                // The reply count is updated before success is published.
                replyCountState.value = result.data.analysisReply.commentCount
                _state.setSuccess(result.data.analysisReply)
                // Cached so that vote events can mutate and republish it.
                replyDetail = result.data.analysisReply
            } catch (e: Throwable) {
                _state.setFailed()
                e.report()
                AppLogger.error(TAG, e)
            }
        }
        launch {
            EventBus.watch {
                when (it) {
                    is VoteEvent -> {
                        if (it.voteId == replyId) {
                            // Votes that arrive before the detail has loaded are ignored.
                            val reply = replyDetail ?: return@watch
                            reply.updateVote(it.voteType)
                            _state.value = ResultState.success(reply)
                        }
                    }
                }
            }
        }
        if (awardID != null) {
            launch {
                val result = withContext(Dispatchers.IO) {
                    val api = ApiProvider.retrofit().create(AwardApi::class.java)
                    val result = api.getAward(awardID)
                    result.error.checkError(false)
                    result
                }
                (ContextHolder.currentActivity() as? FragmentActivity)?.let {
                    AwardDialog(it, result.data).show()
                }
            }
        }
    }
}
