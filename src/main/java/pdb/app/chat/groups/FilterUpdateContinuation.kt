package pdb.app.chat.groups

import pdb.app.im.api.models.GroupMember
import unnamed.MemberRole
import unnamed.MemberOp

internal class FilterUpdateContinuation(
    val model: ManageGroupInfoViewModel,
    val op: MemberOp
) : suspend (List<GroupMember>) -> Unit {
    /**
     * Same role filter as FilterByRole, applied through the view model's emitUpdate. Both must
     * change together if roles change.
     */
    override suspend fun invoke(members: List<GroupMember>) {
        model.emitUpdate(
            transform = {
                copy(managerList = members.filter { m ->
                    if (op == MemberOp.RemoveMod) {
                        m.role == MemberRole.Mod.role
                    } else {
                        m.role != MemberRole.Mod.role && m.role != MemberRole.Admin.role
                    }
                })
            }
        )
    }
}
