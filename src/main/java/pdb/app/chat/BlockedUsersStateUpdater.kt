/*
 * Turns the given group members into a new member state holding each member's user in list order;
 * the incoming state is never read.
 */
package pdb.app.chat

import pdb.app.im.api.models.GroupMember
import unnamed.ChatMemberState

class BlockedUsersStateUpdater(private val blockedUsers: List<GroupMember>) : (ChatMemberState) -> ChatMemberState {
    override fun invoke(state: ChatMemberState): ChatMemberState {
        // 以默认值重建状态，只填入被屏蔽的用户
        return ChatMemberState(users = blockedUsers.mapTo(arrayListOf(), GroupMember::user))
    }
}
