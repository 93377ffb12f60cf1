/*
 * State transform that stores a given member list and records the signed-in user's role, found by
 * matching user ids against the members carried by a network result.
 */
package pdb.app.chat.groups

import pdb.app.chat.groups.ManageGroupInfoViewModel.UiState
import pdb.app.common.UserContext
import pdb.app.im.api.models.GroupInfo
import pdb.app.im.api.models.GroupMember
import pdb.app.network.Result
import unnamed.withValue

internal class UpdateStateWithRoles(
    private val ms: List<GroupMember>,
    private val result: Result<GroupInfo>,
) : (UiState) -> UiState {
    override fun invoke(uiState: UiState): UiState {
        // The stored members come from ms, while the role lookup below searches the result's own
        // member list, so the two lists are not required to match.
        val members = uiState.members.withValue(
            ms,
        )
        val memberType = uiState.memberType
        // Role of the signed-in user within this group, or null if not a member
        val updatedMemberType = memberType.withValue(
            result.data.groupChat.members.find { m ->
                m.user.id == UserContext.getCurrentUserId()
            }?.role,
        )
        // Only memberType and members change in the returned copy; all other state fields are
        // kept.
        return uiState.copy(
            memberType = updatedMemberType,
            members = members,
        )
    }
}
