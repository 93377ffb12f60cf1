/*
 * Publishes, through the view model's emitUpdate, the given members as the non-admin list after
 * dropping admins and the current user.
 */
package pdb.app.chat.groups

import pdb.app.common.UserContext
import pdb.app.im.api.models.GroupMember
import pdb.app.im.api.models.GroupRole

class MembersFilterUpdate(
    private val viewModel: ManageGroupInfoViewModel
) {
    suspend operator fun invoke(members: List<GroupMember>) = viewModel.emitUpdate {
        copy(nonAdminMembers = members.filter { member ->
            member.role != GroupRole.Admin.role && !UserContext.isCurrentUser(member.user.id)
        })
    }
}
