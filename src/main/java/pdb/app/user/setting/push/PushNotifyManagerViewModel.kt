/*
 * Keeps the push-notification settings for the current user in a StateFlow and syncs them with a
 * local response cache and the user-settings API. At construction it loads the settings, showing
 * any cached copy first and then replacing it with the server result. A toggle edits the in-memory
 * list, records the key and value in pendingChanges, then calls saveSettings. That method sends
 * every pending change at once and rewrites the cache from the current UI list.
 */
package pdb.app.user.setting.push

import androidx.lifecycle.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import pdb.app.base.common.Cache
import pdb.app.common.UserViewModel
import pdb.app.repo.user.PushNotification
import pdb.app.repo.user.Setting
import pdb.app.repo.user.Settings
import pdb.app.repo.user.UserSettingData
import unnamed.AppLogger
import unnamed.LoadState
import pdb.app.network.ServiceFactory
import unnamed.UpdateUserSettingRequest
import unnamed.UserApi
import unnamed.checkError

class PushNotifyManagerViewModel : UserViewModel() {

    data class UiState(
        val settings: List<PushNotification>? = null,
        val loadState: LoadState? = null,
    )

    private val mutableState = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = mutableState
    /**
     * Maps each setting key to the latest value the user chose that the server has not yet
     * confirmed.
     */
    private val pendingChanges = mutableMapOf<String, Boolean>()

    private fun emitUpdate(transform: UiState.() -> UiState) {
        mutableState.value = mutableState.value.transform()
    }

    fun loadSettings() {
        launch {
            // Builds a new UiState, so any settings already shown are cleared until the cache or
            // the network supplies them.
            emitUpdate { UiState(loadState = LoadState.LOADING) }
            val userId = userContext.getUserId()
            val key = "UserSetting$userId"
            val cache = Cache.loadFromCache<UserSettingData>(
                type = Cache.Type.RESPONSE,
                filename = key,
                withLRU = true
            )
            // When a cached copy exists, it is shown as SUCCESS first and then overwritten by the
            // network result. If the request fails, the state becomes ERROR with settings null,
            // which also hides the cached list.
            if (cache != null) {
                emitUpdate {
                    copy(settings = cache.settings.pushNotification, loadState = LoadState.SUCCESS)
                }
            }
            try {
                val body = ServiceFactory.retrofit().create(UserApi::class.java).getUserSettings(userId)
                checkError(body.error)
                emitUpdate { copy(settings = body.data.settings.pushNotification, loadState = LoadState.SUCCESS) }
                Cache.storeToCache(body.data, Cache.Type.RESPONSE, key)
            } catch (e: Throwable) {
                AppLogger.error(simpleClassName, throwable = e)
                emitUpdate { UiState(loadState = LoadState.ERROR) }
            }
        }
    }

    fun saveSettings() {
        if (pendingChanges.isNotEmpty()) {
            runCatching {
                // A snapshot is sent. A key is removed afterwards only if its value still matches,
                // so a toggle made while the call is running stays pending.
                val sent = pendingChanges.toMap()
                val request = UpdateUserSettingRequest(userContext.getUserId(), sent)
                userContext.launch {
                    runCatching { request.submit2(true) }.onSuccess {
                        request.onSuccess()
                        // Cleared only when the update call succeeds. Otherwise the changes are kept
                        // and resent with the next change.
                        sent.forEach { (k, v) -> if (pendingChanges[k] == v) pendingChanges.remove(k) }
                    }.onFailure(request::onError)
                }
                // The cache is rewritten from the UI list right away, without waiting for the
                // server to confirm the change.
                state.value.settings?.let { settings ->
                    val userId = userContext.getUserId()
                    val key = "UserSetting${userId}"
                    userContext.launch {
                        Cache.storeToCache(
                            UserSettingData(settings = Settings(pushNotification = settings)),
                            Cache.Type.RESPONSE,
                            key
                        )
                    }
                }
            }
        }
    }

    fun updateSetting(setting: Setting) {
        val settings = state.value.settings ?: return

        val newSettings = settings.toMutableList()

        // Find and update the first group containing the setting
        newSettings.forEachIndexed { idx, pushNotification ->
            val settingIndex = pushNotification.settings.indexOfFirst { it.key == setting.key }
            // Only the first group holding the key is updated. If no group holds it, nothing
            // changes and nothing is sent.
            if (settingIndex >= 0) {
                val updatedList = pushNotification.settings.toMutableList()
                updatedList[settingIndex] = setting
                newSettings[idx] = pushNotification.copy(settings = updatedList)

                // Track the change until it has been sent
                pendingChanges[setting.key] = setting.value

                // Constructs a new UiState, which resets loadState to null.
                emitUpdate { UiState(settings = newSettings) }
                saveSettings()
                return
            }
        }
    }

    init {
        loadSettings()
    }
}
