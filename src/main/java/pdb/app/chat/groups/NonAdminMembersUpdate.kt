/*
 * Reducer that replaces the non-admin member list with the given members, dropping those whose
 * role equals the admin role and the current user.
 */
package pdb.app.chat.groups

import pdb.app.chat.groups.ManageGroupInfoViewModel.UiState
import pdb.app.common.UserContext
import pdb.app.im.api.models.GroupMember
import pdb.app.im.api.models.GroupRole

class NonAdminMembersUpdate(
    private val members: List<GroupMember>
) : (UiState) -> UiState {
    override fun invoke(uiState: UiState) = uiState.copy(
        nonAdminMembers = members.filter { member ->
            member.role != GroupRole.Admin.role && !UserContext.isCurrentUser(member.user.id)
        }
    )
}
