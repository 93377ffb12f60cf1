/*
 * A reducer that replaces managerList with the list the view model builds from the given members;
 * the parameter named emitUpdate holds the current UiState.
 */
package pdb.app.chat.groups

import pdb.app.chat.groups.ManageGroupInfoViewModel.UiState
import pdb.app.im.api.models.GroupMember

class MembersUpdate(
  private val viewModel: ManageGroupInfoViewModel,
  private val members: List<GroupMember>,
) : (UiState) -> UiState {
  override fun invoke(emitUpdate: UiState): UiState =
    emitUpdate.copy(managerList = viewModel.buildManagerList(members))
}
