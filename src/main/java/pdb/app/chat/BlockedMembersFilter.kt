/*
 * Keeps only the chat members whose ids are blocked, then rebuilds the member state from them.
 */
package pdb.app.chat

import unnamed.BlockedUserEvent
import unnamed.StateFlowUtils

class BlockedMembersFilter(private val model: ChatViewModel) : () -> Unit {
    override fun invoke() {
        val list = model.messageStateFlow.value.members
            ?.filter { it.id in BlockedUserEvent.getUids() }
        // A null member list, or no blocked match, leaves the member state untouched.
        if (list.isNullOrEmpty()) return

        StateFlowUtils.updateState(model.eventScope, BlockedUsersStateUpdater(list))
    }
}
