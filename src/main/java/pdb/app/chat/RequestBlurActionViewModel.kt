/*
 * Drives a prompt for unlocking a blurred chat channel and exposes its state as a flow. The state
 * is null until showBlurRequest builds it, so every later copy-based update does nothing before
 * that call. showBlurRequest also starts a single collector that keeps the ad option in line with
 * the user config. unlockChannel posts the channel id on the IO dispatcher and adds the id to
 * ImManager.languageFlow. It then drives the load state through LOADING to RESET on success, or to
 * ERROR on failure.
 */
package pdb.app.chat

import androidx.lifecycle.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import pdb.app.common.UserViewModel
import pdb.app.repo.coin.CIDBody
import pdb.app.wording.R
import unnamed.AdActionState
import unnamed.AdManager
import unnamed.ApiProvider
import unnamed.AppContext
import unnamed.AppPreferences
import unnamed.CoinsApi
import unnamed.ImManager
import unnamed.LoadState
import unnamed.handleError
import unnamed.reportError

class RequestBlurActionViewModel : UserViewModel() {
    private val mutableState: MutableStateFlow<AdActionState?> = MutableStateFlow(null)
    val state: StateFlow<AdActionState?> = mutableState

    private var configCollectorStarted: Boolean = false

    fun showBlurRequest(cid: String) {
        val iconRes: Int = pdb.app.billing.R.drawable.premuim_reveal_all_chat
        val title: String = AppContext.get().getString(R.string.chat_unlock_blur_request_title)
        val description: String = AppContext.get().getString(R.string.chat_unlock_blur_request_subtitle)
        // The config flag must be exactly true, so a null flag counts as false unless the debug-ad
        // preference is on.
        val enableAdAction: Boolean =
            userContext.userConfigState.value.allowCoinAdsCallbackBlurredChannels == true || AppPreferences.isDebugAd()
        val adAvailable: Boolean = AdManager.isAdAvailable()

        mutableState.value = AdActionState(iconRes, title, description, enableAdAction, adAvailable)

        userContext.fetchCounts(true)

        // Later calls only rebuild the state, so at most one config collector runs per view model.
        if (configCollectorStarted) return
        configCollectorStarted = true

        launch {
            // Keep the ad option in sync with the latest user configs.
            userContext.userConfigState.map {
                it.allowCoinAdsCallbackBlurredChannels
            }.collectLatest { status ->
                val enableAdAction: Boolean = status == true || AppPreferences.isDebugAd()
                // If the state is null, the safe-call copy keeps it null.
                mutableState.value = mutableState.value?.copy(enableAdAction = enableAdAction)
            }
        }
    }

    fun unlockChannel(cid: String) {
        launch {
            updateLoadState(LoadState.LOADING)

            // runCatching wraps the network call, the set update and the delay. Any exception,
            // including an error raised by handleError, takes the ERROR branch below.
            val ret = runCatching {
                withContext(Dispatchers.IO) {
                    val api: CoinsApi = ApiProvider.retrofit().create(CoinsApi::class.java)
                    val response = api.postBlurredChannelsCallback(CIDBody(cid = cid))
                    response.error.handleError()
                }

                // A new set is assigned rather than mutated in place, so that the StateFlow sees a
                // changed value and emits it to collectors.
                val extras: MutableSet<String> = ImManager.languageFlow.value.toMutableSet()
                extras.add(cid)

                ImManager.languageFlow.value = extras

                delay(1000L)
            }

            ret.exceptionOrNull()?.let {
                reportError(it)
                updateLoadState(LoadState.ERROR)
            }

            if (ret.isSuccess) {
                val extras: MutableSet<String> = ImManager.languageFlow.value.toMutableSet()
                extras.add(cid)

                ImManager.languageFlow.value = extras

                updateLoadState(LoadState.RESET)
            }
        }
    }

    /**
     * The state keeps its other fields, and nothing changes while it is null.
     */
    fun updateLoadState(state: LoadState) {
        val value = mutableState.value
        mutableState.value = value?.copy(adActionLoadState = state)
    }
}
