/*
 * State transform that replaces managerList with a new list copied from the captured members, so
 * the state does not share that list object.
 */
package pdb.app.chat.groups

import pdb.app.chat.groups.ManageGroupInfoViewModel.UiState
import pdb.app.im.api.models.GroupMember

internal class SetSortedMembers(
    private val members: List<GroupMember>,
) : (UiState) -> UiState {
    override fun invoke(uiState: UiState): UiState {
        return uiState.copy(
            managerList = members.toList(),
        )
    }
}
