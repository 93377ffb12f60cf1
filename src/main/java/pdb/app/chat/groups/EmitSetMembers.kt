/*
 * Collector that receives each UI state and passes only the current value of its members field on
 * to the downstream collector.
 */
package pdb.app.chat.groups

import pdb.app.chat.groups.ManageGroupInfoViewModel.UiState
import pdb.app.im.api.models.GroupMember

internal class EmitSetMembers(
    private val downstream: unnamed.FlowCollector<List<GroupMember>>,
) : unnamed.FlowCollector<UiState> {
    override suspend fun emit(value: UiState) {
        downstream.emit(
            value = value.members.value,
        )
    }
}
