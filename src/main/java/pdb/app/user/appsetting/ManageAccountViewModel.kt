/*
 * Holds observable state for managing the signed-in user's account: the linked email and Google
 * sign-ins, an information string, and two busy flags. It calls the auth API to bind, unbind and
 * delete. refreshAccountInfo fills the sign-in state from a per-user cached response first, then
 * from the server, and writes the fresh result back to the cache. Google linking runs in order:
 * createAccountPickerIntent, then handleAccountPickerResult, which sends the returned token to the
 * server and refreshes afterwards. Account deletion uses its own loading flag and ends by logging
 * out and routing to login.
 */
package pdb.app.user.appsetting

import android.content.Context
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.launch
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import pdb.app.base.common.Cache
import pdb.app.base.router.Router
import pdb.app.common.UserViewModel
import pdb.app.repo.auth.Auth
import pdb.app.repo.auth.AuthAccountInfo
import pdb.app.repo.auth.ReqBodyGoogleAuth
import unnamed.ApiProvider
import unnamed.AuthApi
import unnamed.GoogleAuthManager
import unnamed.ImManager
import unnamed.Logger3
import unnamed.UserApi
import unnamed.hasError

class ManageAccountViewModel : UserViewModel() {
    
    private val accountPicker by lazy { GoogleAuthManager() }
    
    private val mutableLoading = MutableLiveData(false)
    val loading = mutableLoading as LiveData<Boolean>

    /**
     * Null means no email sign-in is linked. A successful unbindEmail also sets it back to null.
     */
    private val emailState = MutableStateFlow<Auth?>(null)
    val emailFlow = emailState as StateFlow<Auth?>

    private val googleState = MutableStateFlow<Auth?>(null)
    val googleFlow = googleState as StateFlow<Auth?>

    private val emailVerifiedState = MutableStateFlow(false)
    val emailVerifiedFlow = emailVerifiedState as StateFlow<Boolean>

    // Busy flag shared by the unbind actions
    private val deleteLoading = MutableStateFlow(false)
    val deleteLoadingFlow = deleteLoading as StateFlow<Boolean>

    private val information = MutableStateFlow("")
    val informationFlow = information as StateFlow<String>

    private val userApiLazy = lazy { ApiProvider.retrofit().create(UserApi::class.java) }

    private val authApi by lazy { ApiProvider.retrofit().create(AuthApi::class.java) }

    /**
     * An error result returns without refreshing, so the displayed state keeps its old values.
     * Only a successful bind triggers refreshAccountInfo to reload both sign-ins.
     */
    private suspend fun bindGoogleAccount(token: String) {
        val result = authApi.bindGoogle(ReqBodyGoogleAuth(token))
        if (result.error.hasError()) {
            return
        }
        refreshAccountInfo()
    }

    fun handleAccountPickerResult(data: Intent) {
        // The token reaches this callback outside a coroutine, so a launch is needed to call the
        // suspending bind.
        accountPicker.handleSignInResult(data) { token ->
            viewModelScope.launch {
                try {
                    bindGoogleAccount(token)
                } catch (t: Throwable) {
                    Logger3.error(simpleClassName, t)
                }
            }
        }
    }

    /**
     * The steps run in order: server deletion, then user-context logout, IM logout and navigation
     * to login. If the API call throws, the catch skips all three later steps.
     */
    fun deleteAccount(forever: Boolean) {
        launch {
            try {
                mutableLoading.value = true
                authApi.deleteAccount(forever)
                userContext.logout()
                ImManager.logout()
                Router.toLogin()
            } catch (t: Throwable) {
                Logger3.error(simpleClassName, t)
            } finally {
                mutableLoading.value = false
            }
        }
    }

    fun unbindEmail() {
        // A second tap while either unbind is running is ignored here. The flag is not set until
        // inside the launched coroutine.
        if (deleteLoadingFlow.value) {
            return
        }
        launch {
            try {
                deleteLoading.value = true
                val result = authApi.unbindEmail()
                if (!result.error.hasError()) {
                    // Only the local state is cleared on success. No refresh follows.
                    emailState.value = null
                }
            } catch (t: Throwable) {
                Logger3.error(simpleClassName, t)
            } finally {
                deleteLoading.value = false
            }
        }
    }

    fun unbindGoogle() {
        if (deleteLoadingFlow.value) {
            return
        }
        launch {
            try {
                deleteLoading.value = true
                val result = authApi.unbindGoogle()
                if (!result.error.hasError()) {
                    googleState.value = null
                }
            } catch (t: Throwable) {
                Logger3.error(simpleClassName, t)
            } finally {
                deleteLoading.value = false
            }
        }
    }

    fun createAccountPickerIntent(context: Context): Intent {
        return accountPicker.getSignInIntent(context)
    }

    fun refreshAccountInfo() {
        launch {
            try {
                // The cache name includes the user id, so each account reads and writes its own
                // cached response.
                val cacheFileName = "AuthAccountInfo_${userContext.userId}"
                val cacheType = Cache.Type.RESPONSE
                val cached = Cache.loadFromCache<AuthAccountInfo>(cacheType, cacheFileName)
                // Cached values are shown right away. The network result below then overwrites
                // them.
                cached?.let {
                    emailState.value = it.auths.email
                    googleState.value = it.auths.google
                    information.value = it.information
                }
                val result = authApi.getAccountInfo()
                // On an error result the cached values, if any, stay as the displayed state, and
                // the cache is not updated.
                if (result.error.hasError()) {
                    return@launch
                }
                emailState.value = result.data.auths.email
                googleState.value = result.data.auths.google
                information.value = result.data.information
                Cache.storeToCache(result.data, cacheType, cacheFileName)
            } catch (t: Throwable) {
                Logger3.error(simpleClassName, t)
            }
        }
    }

    fun onEmailVerified(email: String) {
        // Only the flag is set; the email argument is not read. Nothing in this class sets it back
        // to false.
        emailVerifiedState.value = true
    }
}
