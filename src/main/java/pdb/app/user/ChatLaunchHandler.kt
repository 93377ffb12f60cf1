/*
 * Opens a chat from a chat-info result, building the intent from the target user's badge, the
 * channel type and ID, and the token.
 */
package pdb.app.user

import androidx.lifecycle.Lifecycle

import pdb.app.im.api.ChatInfoData
import pdb.app.im.api.ChatIntentData

import unnamed.ImManager
import unnamed.ResultState
import unnamed.UserBadgeMapper

class ChatLaunchHandler(private val lifecycle: Lifecycle) {

    operator fun invoke(state: ResultState<ChatInfoData>) {
        // A result arriving after the lifecycle is destroyed opens no chat.
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            return
        }
        // A state whose result is null does nothing.
        val chatInfo = state.result ?: return
        ImManager.openChatOrDefault(
            ChatIntentData(
                UserBadgeMapper.from(chatInfo.targetUser),
                chatInfo.chatChannelInfo.type,
                chatInfo.chatChannelInfo.channelID,
                chatInfo.token
            )
        )
    }
}
