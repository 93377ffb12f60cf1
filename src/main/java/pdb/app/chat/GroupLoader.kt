/*
 * Loads a group's info and applies it to the view model in a fixed order: group info, admin and
 * member lists, blocked members, then the channel join when a channel must be set up. The final
 * view state update runs after all of these.
 */
package pdb.app.chat

import android.content.Context

import androidx.lifecycle.LifecycleOwner

import kotlinx.coroutines.flow.update

import pdb.app.im.api.ChatIntentData
import pdb.app.im.api.ChatType
import pdb.app.im.api.models.GroupRole

import unnamed.BlockedUserEvent
import unnamed.handleError
import pdb.app.common.postUpdate

internal class GroupLoader(
    private val requireInitChannel: Boolean,
    private val viewModel: ChatViewModel,
    private val groupId: String,
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val chatIntentData: ChatIntentData
) {
    suspend operator fun invoke() {
        // The loading state is shown only when this loader also sets up the channel.
        if (requireInitChannel) viewModel.updateState(InitLoadingState)

        val result = viewModel.groupChatApi.getGroupInfo(groupId)
        result.error.handleError()
        // handleError runs before result.data is read and mapped with the current user's id.
        viewModel.setGroupInfo(ChatGroupMapper.map(result.data, viewModel.userContext.getUserId()))

        val members = result.data.groupChat.members
        // The admins list holds both Admin and Mod roles, while members keeps the full list
        // including them.
        viewModel.groupState.update { gs ->
            gs.copy(
                admins = members.filter { it.role == GroupRole.Admin.role || it.role == GroupRole.Mod.role },
                members = members
            )
        }

        // A member counts as blocked when its id is among BlockedUserEvent's uids. Nothing is
        // posted when no member matches.
        val blockedUsers = members.filter { BlockedUserEvent.getUids().contains(it.id) }
        if (blockedUsers.isNotEmpty()) {
            viewModel.blockedMembers.postUpdate(BlockedMembersUpdate(blockedUsers))
        }

        if (requireInitChannel) {
            val channelId = result.data.groupChat.channelID
            val channelType = result.data.groupChat.channelType
            // The intent data is given the group's channel id and type and the GROUP chat type
            // before the start time is sent and the channel is joined.
            val newIntentData = chatIntentData.copy(channelId = channelId, channelType = channelType, chatType = ChatType.GROUP)
            viewModel.sendStartTime(newIntentData)
            viewModel.joinChannel(context, lifecycleOwner, newIntentData, result.data.cid())
        }
        viewModel.updateState(GroupLoadedUpdate(result))
    }
}
