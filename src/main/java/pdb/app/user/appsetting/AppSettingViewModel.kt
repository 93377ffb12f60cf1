package pdb.app.user.appsetting

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pdb.app.base.router.Router
import pdb.app.common.UserViewModel
import pdb.app.network.UserConfigs
import pdb.app.network.bean.EnableBody
import unnamed.ApiProvider
import unnamed.ImManager
import unnamed.IrlApi
import unnamed.ResponseApi
import unnamed.handleError

/**
 * App settings: logout, the chat-translation switch and the Connect (IRL) on/off setting.
 */
class AppSettingViewModel : UserViewModel() {

    private val loadingState = MutableLiveData(false)
    val loading: LiveData<Boolean> = loadingState

    /** How many times the AI-friend notice was shown on this screen. */
    var count = 0

    val userConfigState: StateFlow<UserConfigs>
        get() = userContext.userConfigState

    /**
     * Tells the server, then drops the local session and opens login; a failed request does not
     * keep the user signed in.
     */
    fun logout() {
        viewModelScope.launch {
            loadingState.value = true
            runCatching {
                withContext(Dispatchers.IO) {
                    ApiProvider.retrofit().create(ResponseApi::class.java).logout()
                }
            }
            loadingState.value = false
            userContext.logout()
            ImManager.logout()
            Router.toLogin()
        }
    }

    fun setChatTranslate(on: Boolean) {
        userContext.updateUserInfo { it.copy(chatTranslationEnabled = on) }
    }

    /**
     * Turns Connect on or off on the server; on success the stored config follows and [onDone] runs.
     */
    fun setIrlEnabled(enable: Boolean, onDone: () -> Unit) {
        viewModelScope.launch {
            loadingState.value = true
            try {
                val result = withContext(Dispatchers.IO) {
                    ApiProvider.retrofit().create(IrlApi::class.java)
                        .setIrlEnabled(userContext.getUserId(), EnableBody(enable))
                }
                if (!result.error.handleError()) {
                    userContext.updateUserConfigState { configs ->
                        configs.copy(irlSettings = configs.irlSettings?.copy(enable = enable))
                    }
                    onDone()
                }
            } catch (e: Throwable) {
                e.handleError()
            } finally {
                loadingState.value = false
            }
        }
    }

    fun updateIrlSetting(enable: Boolean) = setIrlEnabled(enable) {}
}
