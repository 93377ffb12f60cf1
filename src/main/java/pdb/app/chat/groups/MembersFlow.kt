/*
 * Maps the UI state flow to a flow of each state's current member list.
 */
package pdb.app.chat.groups

import pdb.app.im.api.models.GroupMember
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MembersFlow(
    private val upstream: Flow<ManageGroupInfoViewModel.UiState>
) : Flow<List<GroupMember>> {
    override suspend fun collect(collector: FlowCollector<List<GroupMember>>) {
        // Every upstream state is forwarded, even when the member list has not changed.
        upstream.collect { collector.emit(it.members.current) }
    }
}
