/*
 * Suspending callback that takes a member list and sends an update through the view model's
 * emitUpdate, so that managerList holds only the members that fit the chosen operation.
 */
package pdb.app.chat.groups

import pdb.app.im.api.models.GroupMember
import pdb.app.im.api.models.GroupRole
import unnamed.MemberOp

internal class FilterUpdateContinuation(
    val model: ManageGroupInfoViewModel,
    val op: MemberOp
) : suspend (List<GroupMember>) -> Unit {
    override suspend fun invoke(members: List<GroupMember>) {
        model.emitUpdate(
            transform = {
                copy(managerList = members.filter { m ->
                    if (op == MemberOp.RemoveMod) {
                        // For RemoveMod, members with roles Admin, Mod and Member reduce to just
                        // the Mod member.
                        m.role == GroupRole.Mod.role
                    } else {
                        // For any other operation, the same three reduce to just the Member, so
                        // mods and admins are never offered.
                        m.role != GroupRole.Mod.role && m.role != GroupRole.Admin.role
                    }
                })
            }
        )
    }
}
