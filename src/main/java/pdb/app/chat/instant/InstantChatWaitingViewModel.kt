/*
 * Runs the waiting screen for an instant chat and publishes every outcome through one StateFlow of
 * UiState. loadChatInfo does one of three things: it reuses a request InstantChatTracker already
 * holds, opens a current chat, or creates a new request. startChat cancels the request whose id
 * loadChatInfo stored. The two methods share chatId and startChatData, so startChat cancels only
 * after loadChatInfo has recorded an id. Network calls run on Dispatchers.IO.
 */
package pdb.app.chat.instant

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import pdb.app.billing.BillingSubscriberFragment
import pdb.app.common.UserViewModel
import pdb.app.im.api.StartInstantChatData
import unnamed.ApiProvider
import unnamed.AppLogger
import unnamed.ChangeTracker
import unnamed.ContextHolder
import unnamed.ImManager
import unnamed.InstantChatApi
import unnamed.LoadState
import unnamed.handleError
import unnamed.toChatInfo
import unnamed.withValue

class InstantChatWaitingViewModel : UserViewModel() {
    /**
     * connectState drives what the screen shows, and uiLoading carries the busy flag used while a
     * cancel is in progress.
     */
    data class UiState(
        val connectState: LoadState = LoadState.NONE,
        val uiLoading: ChangeTracker<Boolean> = ChangeTracker.createEmptyState()
    )

    private val chatApi: InstantChatApi by lazy { ApiProvider.serviceFactory.create(InstantChatApi::class.java) }
    private var chatId: String? = null
    private var startChatData: StartInstantChatData? = null
    private val uiStateMutable = MutableStateFlow(UiState())
    val uiStateFlow: StateFlow<UiState> = uiStateMutable

    /**
     * Most callers build a fresh UiState here, which also puts uiLoading back to its empty
     * tracker.
     */
    fun updateState(update: (UiState) -> UiState) {
        uiStateMutable.value = update(uiStateMutable.value)
    }

    fun loadChatInfo() {
        //有去查询状态，就已经是请求开启了，加载状态标记为成功，防止重新加载申请
        val job = launch {
            AppLogger.e(msg = "startInstantChat state = ${InstantChatTracker.state.value}")
            // Any tracker state other than NONE or EXIT already counts as a live request, so no
            // API call is made.
            if (InstantChatTracker.state.value != InstantChatTracker.State.NONE && InstantChatTracker.state.value != InstantChatTracker.State.EXIT) {
                updateState {
                    UiState(connectState = LoadState.SUCCESS)
                }
            } else {
                updateState {
                    UiState(connectState = LoadState.LOADING)
                }
                val api = withContext(Dispatchers.IO) { chatApi.getCurrentInstantChats() }
                api.error.handleError()
                val chat = api.toChatInfo()
                // A chat that is already running is opened directly, and RESET tells the screen it
                // is done waiting.
                if (chat != null) {
                    InstantChatTracker.setChatInfo(chat)
                    ImManager.openChatOrDefault(chat.toChatIntentData())
                    updateState {
                        UiState(connectState = LoadState.RESET)
                    }
                } else {
                    val value = withContext(Dispatchers.IO) { chatApi.createInstantChat() }
                    val error = value.error
                    if (error.code == "E40300") {
                        //将即已经开始聊天，去查询对话并进入
                        if (chatId.isNullOrEmpty()) {
                            val retryApi = withContext(Dispatchers.IO) { chatApi.getCurrentInstantChats() }
                                .takeUnless { it.error.handleError() }
                            retryApi?.toChatInfo()?.let {
                                InstantChatTracker.setChatInfo(it)
                                ImManager.openChatOrDefault(it.toChatIntentData())
                                updateState { UiState(connectState = LoadState.RESET) }
                                return@launch
                            }
                        }
                    } else if (error.code == "E403133") {
                        val currentActivity = ContextHolder.currentActivity()
                        // The check `is FragmentActivity?` also matches null, so the let call
                        // covers the case where no activity is current.
                        if (currentActivity is FragmentActivity?) currentActivity?.let {
                            BillingSubscriberFragment.show(it.supportFragmentManager)
                        }
                    }
                    error.handleError()

                    val data = value.data
                    // Keeping the id here is what lets startChat cancel this request later.
                    chatId = data.id
                    startChatData = data
                    if (data.accepted) {
                        val info = withContext(Dispatchers.IO) {
                            // If the first response yields no chat, a fresh query is made.
                            api.toChatInfo() ?: chatApi.getCurrentInstantChats().toChatInfo()
                        }
                        info?.let { InstantChatTracker.setChatInfo(it) }
                        info?.toChatIntentData()?.let { ImManager.openChatOrDefault(it) }
                        updateState {
                            UiState(connectState = LoadState.RESET)
                        }
                    } else {
                        // While the request is not yet accepted, it is kept in the tracker and the
                        // screen stays in the waiting SUCCESS state.
                        InstantChatTracker.saveStartChat(data)
                        updateState {
                            UiState(connectState = LoadState.SUCCESS)
                        }
                    }
                }
            }
        }
        // Any exception or cancellation completes the job with a non-null cause, which switches
        // the screen to ERROR.
        job.invokeOnCompletion {
            it?.let {
                updateState { UiState(connectState = LoadState.ERROR) }
            }
        }
    }

    /**
     * Despite its name, this method cancels the pending request. With no stored id it only resets
     * the tracker and the screen.
     */
    fun startChat() {
        launch {
            val data = chatId
            if (data == null) {
                InstantChatTracker.reset(true)
                updateState { UiState(connectState = LoadState.RESET) }
                return@launch
            }
            updateState { it.copy(uiLoading = it.uiLoading.withValue(true)) }
            // The fields are cleared only if the cancel call does not throw. On failure the screen
            // returns to SUCCESS with loading off, so the request is still shown as pending.
            runCatching {
                withContext(Dispatchers.IO) {
                    chatApi.cancelInstantChat(data).error.handleError()
                    chatId = null
                    startChatData = null
                }
            }.onFailure {
                updateState { it.copy(connectState = LoadState.SUCCESS, uiLoading = it.uiLoading.withValue(false)) }
            }.onSuccess {
                InstantChatTracker.reset(true)
                updateState { UiState(connectState = LoadState.RESET, uiLoading = it.uiLoading.withValue(false)) }
            }
        }
    }
}
