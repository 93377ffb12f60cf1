/*
 * Asks the server for pending instant-chat requests and shows the first one. It returns early when
 * the scoped wonderChatOff flag is set, when the last request was recent, or when the current
 * activity is a LoadingHost that is still loading. After the IO fetch it checks loading again,
 * because a screen may have started loading during the request. InstantChatTracker.post then
 * stores the request time and either loads an accepted chat into the tracker or builds the
 * "instant_request" float view.
 */
package pdb.app.chat.instant

import floatwindow.FloatWindow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pdb.app.common.UserContext
import unnamed.Analytics2
import unnamed.Analytics3
import unnamed.ApiProvider
import unnamed.ContextHolder2
import unnamed.InstantChatApi
import unnamed.LoadingHost
import unnamed.Logger3
import unnamed.InstantRequestState

/**
 * 请求收到的邀请
 */
suspend fun checkAndRequestInstant() {
    if (Analytics2.isFlagSet(UserContext.scopedKey("wonderChatOff"), false)) {
        return
    }
    val lastTime = Analytics2.getLong(UserContext.scopedKey("lastInstantChatTime"))
    // 距上次请求不足30分钟时跳过
    if (System.currentTimeMillis() - lastTime < 1800000L) {
        return
    }
    // 当前页面正在加载时跳过
    if ((ContextHolder2.currentActivity() as? LoadingHost)?.isLoading == true) {
        return
    }
    Logger3.instance.d { "requestInstant start" }
    val data = withContext(Dispatchers.IO) {
        val result = ApiProvider.getRetrofit().create(InstantChatApi::class.java).getInstantChatRequests()
        // A null or empty result list yields null, and the elvis return ends the call before
        // lastInstantChatTime is written.
        result.data.result?.firstOrNull()
    } ?: return

    // 检查是否有activity在loading状态
    if ((ContextHolder2.currentActivity() as? LoadingHost)?.isLoading == true) {
        return
    }
    Logger3.instance.d { "requestInstant success: ${data.id}" }
    InstantChatTracker.post {
        // The time is saved only once a request arrives, so empty polls do not start the 30-minute
        // wait.
        Analytics2.putLong(UserContext.scopedKey("lastInstantChatTime"), System.currentTimeMillis())
        if (data.isAccept()) {
            data.stopTimestamp?.let { InstantChatTracker.setStopTime(it.toLong()) }
            data.progress?.let { InstantChatTracker.progressLiveData.value = it }
            InstantChatTracker.setChatInfo(data)
        } else {
            FloatWindow.instance.getOrAddView("instant_request") { context ->
                val view = InstantChatTracker.getRequestView() ?: InstantRequestView(context)
                Analytics3.logEvent("wonderShow")
                view.onChatClick = {
                    InstantChatTracker.handleChatClick(view)
                }
                InstantChatTracker.bindRequestView(view)
                view.state = InstantRequestState(data.id(), data.targetUser)
                view
            }
        }
    }
}
