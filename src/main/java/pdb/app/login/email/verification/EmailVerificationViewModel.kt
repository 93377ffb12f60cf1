/*
 * Runs the email code login: requestCode stores the email and asks the server to send a code, and
 * submitCode later sends that email with the typed code. A successful reply is saved to the auth
 * store and user context, and after a one second pause the user is routed onward by
 * LoginNavigator. Two LiveData flags feed the screen: loading is true from submission until the
 * coroutine completes, and resendEnabled turns true when the server returns E40305.
 */
package pdb.app.login.email.verification

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import pdb.app.base.toast.AppToast
import pdb.app.common.UserContext
import pdb.app.login.BaseLoginViewModel
import pdb.app.repo.auth.ReqBodyEmailCodeAuth
import pdb.app.repo.auth.ReqBodySendEmailDigit
import pdb.app.wording.R
import unnamed.Analytics
import unnamed.Analytics2
import unnamed.ApiProvider
import unnamed.AppContext
import unnamed.AppLogger
import unnamed.AuthApi
import unnamed.AuthStore
import unnamed.EventBus
import unnamed.handleApiError
import unnamed.hasError
import unnamed.reportError
import unnamed.toInt
import unnamed.toJsonBody
import unnamed.LoginNavigator

class EmailVerificationViewModel : BaseLoginViewModel() {
    private var email: String? = null

    private val mutableLoading = MutableLiveData(false)
    val loading: LiveData<Boolean> = mutableLoading

    private val mutableResendEnabled = MutableLiveData(false)
    val resendEnabled: LiveData<Boolean> = mutableResendEnabled

    fun requestCode(email: String) {
        viewModelScope.launch {
            runCatching {
                // Stored before the send call, so submitCode can go ahead even if sending the code
                // fails.
                this@EmailVerificationViewModel.email = email
                val api = ApiProvider.get().create(AuthApi::class.java)
                val body = ReqBodySendEmailDigit(email)
                api.sendEmailDigit(body.toJsonBody()).also {
                    if (it.error.handleApiError()) {
                        return@launch
                    }
                }
            }.onFailure {
                it.reportError()
                AppLogger.error("PDB_LOGIN", it)
            }
        }
    }

    fun submitCode(code: String) {
        // Drops a second submission while one is in flight, for example when the input's
        // completion and a button tap carry the same code.
        if (mutableLoading.value == true) {
            return
        }
        if (email.isNullOrEmpty()) {
            AppToast.newBuilder().setText(R.string.login_please_give_our_your_email).show()
            return
        }
        // Local copy so the nullable property can be used as non-null inside the coroutine.
        val email = email ?: throw IllegalArgumentException("Required value was null.")

        Analytics2.track("emailLoginCodeSubmit") {
            putString("email", email)
        }
        // Set before launching, so a call that arrives before the coroutine starts already sees
        // it.
        mutableLoading.value = true
        // The completion handler attached to this job resets loading after a success, an early
        // error return or a caught failure.
        viewModelScope.launch {
            runCatching {
                val api = ApiProvider.get().create(AuthApi::class.java)
                val body = ReqBodyEmailCodeAuth(email, code)
                val result = api.emailCodeAuth(body.toJsonBody())
                result.run {
                    if (hasError(error)) {
                        var shouldTrackError = true
                        if (error.code == "E40305") {
                            mutableResendEnabled.value = true
                        } else if (error.code == "E40601") {
                            AuthStore.toReactiveData(result.data)?.also {
                                shouldTrackError = false
                                EventBus.post(it)
                            }
                        }

                        if (shouldTrackError) {
                            error.handleApiError()
                        }
                        return@launch
                    }

                    Analytics
                        .getInstance(AppContext.app)
                        .setUserProperty("is_new_user", result.data!!.isNewUser.toInt().toString())
                    AppLogger.debug("PDB_LOGIN", result.toString())
                    AuthStore.saveResult(result)
                    AuthStore.saveData(data!!)
                    UserContext.isWandererUser(data!!.user.userID, data!!.user.userTitle == "Wanderer")
                    UserContext.switchUser(data!!.user.userID)
                    UserContext.requestRefresh()
                }
                // Navigation waits one second after the user context refresh request, and the
                // loading flag stays true during this pause.
                delay(1000)
                Analytics2.track("emailLogin") {
                    putString("email", email)
                }
                LoginNavigator.navigateAfterLogin(
                    result.data!!.user.userID,
                    deeplinkUri,
                    result.data!!.onBoarding,
                    result.data!!.user.onBoarding,
                    result.data!!.isNewUser
                )
            }.onFailure {
                it.reportError()
                AppLogger.error("PDB_LOGIN", it)
            }
        }.invokeOnCompletion { mutableLoading.value = false }
    }
}
