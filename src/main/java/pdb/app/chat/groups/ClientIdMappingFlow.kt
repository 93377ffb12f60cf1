package pdb.app.chat.groups

import pdb.app.chat.groups.ManageGroupInfoViewModel.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps each upstream state to the members of its group.
class ClientIdMappingFlow(
  private val upstream: Flow<UiState>,
) : Flow<Any?> {
  /**
   * Every collect call collects upstream again; nothing is cached between collectors.
   */
  override suspend fun collect(collector: FlowCollector<Any?>) {
    upstream.collect(ClientIdMapCollector(collector))
  }
}
