/*
 * Handles each member list and count pair. Group chats get a rebuilt header. In other chats, the
 * first member who is not the current user sets the badge, is tracked, and has the direct chat
 * opened.
 */
package pdb.app.chat

import io.getstream.chat.android.models.Member
import pdb.app.common.UserContext
import pdb.app.common.track.Track
import pdb.app.im.api.ChatUser
import pdb.app.network.bean.Image
import pdb.app.im.api.ChatType
import kotlin.math.max

/** 成员变化时更新群头部或单聊 badge */
class MemberHeaderUpdater(private val model: ChatViewModel) {
    suspend operator fun invoke(pair: Pair<List<Member>, Int>) {
        val (list, int) = pair
        if (model.chatType.value == ChatType.GROUP) {
            val channel = model.channelLiveData.value
            val groupName = channel?.channelData?.value?.name?.takeIf { it.isNotEmpty() }
            // The larger value wins, so a list of 20 with a count of 150 shows 150.
            val count = max(list.size, int)
            // This is null when the current user is not in the list, which HeaderStateBuilder
            // treats as not banned.
            val isBanned = list.firstOrNull { UserContext.isCurrentUser(it.userId) }?.banned
            model.updateHeaderState(HeaderStateBuilder(count, isBanned, groupName, list))
        } else {
            // A pending channel whose text is not empty skips the whole badge step.
            if (model.pendingChannel != null && !model.channelStateFlow.value?.text.isNullOrEmpty()) return
            list.firstOrNull { !UserContext.isCurrentUser(it.user.id) }?.let { member ->
                val user = ChatUser(member.user.id, Image(member.user.image), member.updatedAt?.time ?: 0L, member.user.name)
                model.badgeLive.value = user.toBadgeUser().copy(member = member.user)
                Track.instance.enterChat(user.id)
                model.openDirectChat(user.id)
                // When the intent carries a planeId, its channel is loaded after the direct chat
                // is opened.
                model.chatIntentData?.planeId?.let {
                    model.loadChannelFor(it)
                }
            }
        }
    }
}
