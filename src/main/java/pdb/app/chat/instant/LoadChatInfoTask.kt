/*
 * Fetches the current instant chats on the IO dispatcher and passes the cursor's error to
 * handleError. It then copies the extracted chat's stop time and progress into InstantChatTracker.
 * The float mode is chosen only when byInit is true.
 */
package pdb.app.chat.instant

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pdb.app.common.UserContext
import unnamed.ApiProvider
import unnamed.InstantChatApi
import unnamed.extractChatInfo
import unnamed.handleError

/**
 * 加載聊天信息
 */
suspend fun loadChatInfoTask(byInit: Boolean) {
    val cursor = withContext(Dispatchers.IO) {
        ApiProvider.getRetrofit().create(InstantChatApi::class.java).getCurrentInstantChats()
    }
    cursor.error.handleError(false)
    val chatInfo = cursor.extractChatInfo()
    if (chatInfo != null) {
        // 存在当前聊天
        chatInfo.stopTimestamp?.let {
            InstantChatTracker.setStopTime(it.toLong())
        }
        chatInfo.progress?.let {
            InstantChatTracker.progressLiveData.value = it
        }
        if (byInit) {
            // MATCH applies to an accepted chat or one whose currentUser is the signed-in user,
            // and the chat is also recorded in matchRepo; any other chat sets INVITED.
            if (chatInfo.isAccept() || UserContext.isCurrentUser(chatInfo.currentUser.id)) {
                InstantChatTracker.stateLiveData.value = InstantChatTracker.FloatMode.MATCH
                InstantChatTracker.matchRepo.setMatchedRequest(chatInfo)
            } else {
                InstantChatTracker.stateLiveData.value = InstantChatTracker.FloatMode.INVITED
            }
        }
    }
}
