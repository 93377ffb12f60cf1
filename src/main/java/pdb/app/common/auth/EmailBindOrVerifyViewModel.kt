/*
 * Sends and checks email codes through AuthApi and exposes progress and outcome as two state
 * flows. isDataAuth picks the data endpoints or the plain ones. sendEmailCode only logs failures.
 * verifyEmailCode ignores calls made while one is loading, sets LOADING, publishes a VerifyResult
 * built from the request tag on success, and returns both flows to their idle values when the
 * request ends.
 */
package pdb.app.common.auth

import androidx.lifecycle.launch
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import pdb.app.common.UserViewModel
import pdb.app.repo.auth.ReqBodyEmailCodeAuth
import pdb.app.repo.auth.ReqBodySendEmailDigit
import unnamed.AppLogger
import unnamed.AuthApi
import unnamed.ErrorHandler
import unnamed.LoadState
import unnamed.ServiceFactory
import unnamed.VerifyResult

class EmailBindOrVerifyViewModel : UserViewModel() {
    private val TAG = "EmailBindOrVerify"

    /**
     * Created from the shared Retrofit instance on first use.
     */
    private val api by lazy {
        ServiceFactory.instance.retrofit().create(AuthApi::class.java)
    }
    private val loadState = MutableStateFlow(LoadState.NONE)
    val loadStateFlow: StateFlow<LoadState> = loadState

    private val resultState = MutableStateFlow(VerifyResult())
    val resultStateFlow: StateFlow<VerifyResult> = resultState
    fun sendEmailCode(email: String, isDataAuth: Boolean) {
        launch {
            runCatching {
                val resp = if (isDataAuth) api.sendEmailDigitData(ReqBodySendEmailDigit(email))
                else api.sendEmailDigit(ReqBodySendEmailDigit(email))
                // The result of this check is not used here; a thrown exception is only logged,
                // and neither flow changes.
                ErrorHandler.check(resp.error)
            }.onFailure {
                AppLogger.log(simpleClassName, it)
            }
        }
    }

    fun verifyEmailCode(requestTag: String, email: String, code: String, isDataAuth: Boolean) {
        // A call that arrives while a verification is loading is dropped, not queued.
        if (loadState.value == LoadState.LOADING) return
        // Started in place, not in Main.immediate's event loop: an answer back before the call suspends resumes the
        // collectors at each value below, so they see the result before it is reset.
        launch(start = CoroutineStart.UNDISPATCHED) {
            try {
                loadState.value = LoadState.LOADING
                val resp = if (isDataAuth) api.verifyEmailCodeData(ReqBodyEmailCodeAuth(email, code))
                else api.verifyEmailCode(ReqBodyEmailCodeAuth(email, code))
                if (ErrorHandler.check(resp.error)) {
                    // Error code E40305 maps to RESET, and any other error maps to NONE; no result
                    // is published.
                    loadState.value = if (resp.error.code == "E40305") {
                        LoadState.RESET
                    } else LoadState.NONE
                    return@launch
                }
                resultState.value = VerifyResult(requestTag)
            } catch (e: Throwable) {
                // Catching Throwable also catches coroutine cancellation, which is logged and not
                // rethrown.
                AppLogger.log(simpleClassName, e)
            } finally {
                // Both flows go back to their idle values once the request is over
                resultState.value = VerifyResult()
                loadState.value = LoadState.NONE
            }
        }
    }
}
