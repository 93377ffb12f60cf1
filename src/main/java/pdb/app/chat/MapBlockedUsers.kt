/*
 * Reducer that replaces the list state with a new one holding only the blocked members' users, so
 * other fields of the incoming state are lost.
 */
package pdb.app.chat

import pdb.app.im.api.models.GroupMember
import unnamed.MessageListState

class MapBlockedUsers(private val blockedUsers: List<GroupMember>) : (MessageListState) -> MessageListState {
    override fun invoke(state: MessageListState): MessageListState {
        return MessageListState(
            users = blockedUsers.map { it.user },
        )
    }
}
