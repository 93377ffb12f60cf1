/*
 * Loads a report target's info and the list of report rules from a Retrofit report service, and
 * submits reports, exposing each as a read-only StateFlow for the UI to collect. Each public
 * method starts its own coroutine, sets a loading state before the network call, and then sets
 * either success with the response data or error. No job handle is kept, so overlapping calls to
 * one method end with whichever response arrives last. Submission tracks only an in-progress flag
 * and reports success through a toast and an event bus post.
 */
package pdb.app.common.report

import androidx.lifecycle.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import pdb.app.base.R
import pdb.app.base.toast.AppToast
import pdb.app.common.UserViewModel
import pdb.app.repo.report.ReportReqBody
import pdb.app.repo.report.ReportRulesData
import pdb.app.repo.report.Rule
import pdb.app.base.toast.showSuccessResource
import unnamed.ReportSource
import unnamed.EventBus
import unnamed.LoadState
import unnamed.Logger
import unnamed.ReportApi
import unnamed.ReportSuccessEvent
import unnamed.ResultState
import unnamed.ServiceFactory
import unnamed.error
import unnamed.isFailed
import unnamed.loading
import unnamed.showErrorToast
import unnamed.success

private const val TAG = "ReportRulesViewModel"

class ReportRulesViewModel : UserViewModel() {

    /**
     * The Retrofit service is created on the first access to api, not when the ViewModel is
     * constructed.
     */
    private val reportApi = lazy { ServiceFactory.retrofit().create(ReportApi::class.java) }

    private val api: ReportApi
        get() = reportApi.value

    /**
     * Holds ResultState's default value until loadSourceInfo first runs.
     */
    private val mutableSourceInfo = MutableStateFlow(ResultState<ReportRulesData>())

    val sourceInfo: StateFlow<ResultState<ReportRulesData>> = mutableSourceInfo

    private val mutableRules = MutableStateFlow(ResultState<List<Rule>>())

    val rules: StateFlow<ResultState<List<Rule>>> = mutableRules

    private val mutableSubmitting = MutableStateFlow(false)

    val submitting: StateFlow<Boolean> = mutableSubmitting

    fun loadSourceInfo(source: ReportSource, sourceId: String) {
        launch {
            try {
                mutableSourceInfo.value = ResultState(null, LoadState.LOADING)
                val result = api.getSourceInfo(source.text, sourceId)
                // A response the server marks as failed gives ERROR with no toast; only thrown
                // exceptions show one, in the catch below.
                if (result.error.isFailed()) {
                    mutableSourceInfo.value = ResultState(null, LoadState.ERROR)
                    return@launch
                }
                mutableSourceInfo.value = ResultState(result.data, LoadState.SUCCESS)
            } catch (e: Throwable) {
                e.showErrorToast()
                Logger.error(TAG, e)
                mutableSourceInfo.value = ResultState(null, LoadState.ERROR)
            }
        }
    }

    fun loadRules(source: String, ruleId: String) {
        launch {
            try {
                mutableRules.value = ResultState.loading()
                val result = api.getRules(ruleId, source)
                if (result.error.isFailed()) {
                    mutableRules.value = ResultState.error()
                    return@launch
                }
                mutableRules.value = ResultState.success(result.data)
            } catch (e: Throwable) {
                // Unlike loadSourceInfo, a thrown failure here is only logged, and no toast is
                // shown.
                Logger.error(TAG, e)
                mutableRules.value = ResultState.error()
            }
        }
    }

    fun submitReport(source: ReportSource, sourceId: String, ruleId: String, reason: String) {
        launch {
            try {
                // Stays true while the request runs; the finally block resets it on every path,
                // including the early return and any exception.
                mutableSubmitting.value = true
                val result = api.submitReport(ReportReqBody(reason, ruleId, source.text, sourceId))
                if (result.error.isFailed()) {
                    mutableSubmitting.value = false
                    return@launch
                }
                // The toast and the event fire only after a response that did not fail, and
                // listeners get the source text and id to tell which item was reported.
                AppToast.showSuccessResource(pdb.app.wording.R.string.report_community_success_toast)
                EventBus.post(ReportSuccessEvent(source.text, sourceId))
            } catch (e: Throwable) {
                Logger.error(TAG, e)
                e.showErrorToast()
            } finally {
                mutableSubmitting.value = false
            }
        }
    }
}
