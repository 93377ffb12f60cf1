package pdb.app.chat.groups

import pdb.app.chat.groups.ManageGroupInfoViewModel.UiState
import pdb.app.im.api.models.GroupMember
import pdb.app.im.api.models.GroupRole
import unnamed.MemberOp

/**
 * Reducer setting managerList to the members op applies to. filter keeps the order of members, so
 * sorted input stays sorted.
 */
internal class FilterByRole(
    private val members: List<GroupMember>,
    private val op: MemberOp,
) : (UiState) -> UiState {
    override fun invoke(uiState: UiState): UiState {
        // Removing mods lists the current mods; otherwise only members that are neither mod nor admin
        val result = members.filter {
            if (op == MemberOp.RemoveMod) {
                it.role == GroupRole.Mod.role
            } else {
                it.role != GroupRole.Mod.role && it.role != GroupRole.Admin.role
            }
        }
        return uiState.copy(managerList = result)
    }
}
