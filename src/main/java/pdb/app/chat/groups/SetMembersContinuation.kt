/*
 * Suspending callback that sends an update through the view model's emitUpdate, replacing
 * managerList with a new list holding the given members in their given order.
 */
package pdb.app.chat.groups

import pdb.app.im.api.models.GroupMember

internal class SetMembersContinuation(
    private val model: ManageGroupInfoViewModel,
) : suspend (List<GroupMember>) -> Unit {
    override suspend fun invoke(members: List<GroupMember>) {
        model.emitUpdate(
            transform = {
                copy(managerList = members.toList())
            }
        )
    }
}
