/*
 * Accepts the chat shown in an InstantRequestView and moves the view's state to LOADING, then to
 * collapsed SUCCESS, or back to NONE on any throwable. The accept call runs on IO, and an error
 * response refreshes the float on the main thread before handleError runs. On success the stop
 * time and chat info go to InstantChatTracker, and the chat screen is opened.
 */
package pdb.app.chat.instant

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.ApiProvider
import unnamed.ImManager
import unnamed.InstantChatApi
import unnamed.LoadState
import unnamed.handleError
import unnamed.hasError
import unnamed.logError

/**
 * 处理接受邀请
 */
internal suspend fun InstantRequestView.requestInstantChat() {
    applyStateAction { it.copy(loadState = LoadState.LOADING) }
    // The id is read once, before suspending, so the request uses the chat that was shown when the
    // action began.
    val chatId = state.id
    try {
        val data = withContext(Dispatchers.IO) {
            val result = ApiProvider.getRetrofit().create(InstantChatApi::class.java).acceptInstantChat(chatId)
            if (result.error.hasError) {
                // 请求出错时在主线程刷新悬浮窗
                withContext(Dispatchers.Main) {
                    InstantChatTracker.refreshFloat(true)
                }
            }
            result.error.handleError()
            result
        }
        applyStateAction { it.copy(isExpanded = false, loadState = LoadState.SUCCESS) }
        // 保存结束时间和状态
        data.data.stopTimestamp?.let { InstantChatTracker.setStopTime(it.toLong()) }
        InstantChatTracker.setChatInfo(data.data)
        // 打开聊天页
        ImManager.openChatOrDefault(data.data.toChatIntentData())
    } catch (e: Throwable) {
        e.logError()
        applyStateAction { it.copy(loadState = LoadState.NONE) }
    }
}
