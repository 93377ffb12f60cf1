/*
 * Adapts a flow of UI states into a flow of member lists by wrapping each downstream collector in
 * EmitMapper, which forwards only the members value.
 */
package pdb.app.chat.groups

import pdb.app.chat.groups.ManageGroupInfoViewModel.UiState
import pdb.app.im.api.models.GroupMember

internal class CollectMapper(
    private val upstream: unnamed.Flow<UiState>,
) : unnamed.Flow<List<GroupMember>> {
    override suspend fun collect(collector: unnamed.FlowCollector<List<GroupMember>>) {
        // Nothing runs until this flow is collected, and each collection starts its own collection
        // of the upstream flow.
        upstream.collect(EmitMapper(collector))
    }
}
